/*
 * Base for the landing section views: it inflates a subclass layout, adds it to a parent at once,
 * and fills it only after the landing pages finish loading asynchronously. On a successful load it
 * stores the pages, binds the header for the section named by the screen link, then binds the
 * actions with that section's first button text. Subclasses supply the layout, the per-section
 * binders and the action binder. They can rely on the stored pages only from the success callback
 * onward.
 */
package de.renmezo.seventv.user.landing;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.models.landings.LandingPageHelper;
import de.renmezo.seventv.models.landings.Landingpages;
import de.renmezo.seventv.models.landings.UserContentLanding;

public abstract class LandingSectionView {

    /**
     * Set by loadLandings on success; it is null before that and stays null after a failed load.
     */
    protected Landingpages landings;
    protected boolean enabled = true;
    private MegaActivity activity;

    public LandingSectionView(MegaActivity activity) {
        this.activity = activity;
    }

    /**
     * The failure callback does nothing, so after a failed load the inflated view keeps its layout
     * defaults.
     */
    public void loadLandings(final String screenLink, final View view) {
        LandingPageHelper.getInstance().getLandings(activity.getMegaApplication(), new LandingPageHelper.OnLoadingFinished() {
            @Override
            public void onSuccess(Landingpages landings) {
                LandingSectionView.this.landings = landings;

                bindUserContent(view, screenLink);
                bindActions(view, getButtonText(screenLink), getSubtitle(screenLink));
            }

            @Override
            public void onFailure() {
            }
        });
    }

    public View addLandingView(ViewGroup parent, String screenLink) {
        // Inflating with a null root returns the layout's own root view, which addView then
        // attaches. Binding finishes later, once loading succeeds.
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), null);
        loadLandings(screenLink, view);

        parent.addView(view);
        return view;
    }

    protected MegaActivity getMegaActivity() {
        return activity;
    }

    protected void bindHeader(View view, int icon, String title, String message) {
        ImageView iconView = (ImageView) view.findViewById(R.id.img_icon);
        TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);

        // Only a positive resource id is shown. Otherwise the icon is made INVISIBLE, which keeps
        // its space in the layout.
        if (icon > 0) {
            iconView.setImageResource(icon);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.INVISIBLE);
        }
        txtTitle.setText(title);
    }

    private void bindUserContent(View view, String screenLink) {
        // Substring tests in this order decide the section, so a link holding both "favs" and
        // "history" binds favorites. "subscription_details" must match exactly, and any other link
        // binds no header.
        if (screenLink.contains("favs")) {
            bindFavorites(view);
        } else if (screenLink.contains("history")) {
            bindHistory(view);
        } else if (screenLink.contains("watchlater")) {
            bindWatchLater(view);
        } else if ("subscription_details".equals(screenLink)) {
            bindSubscription(view);
        }
    }

    public abstract void bindFavorites(View view);

    public abstract void bindHistory(View view);

    public abstract void bindWatchLater(View view);

    public abstract void bindSubscription(View view);

    public abstract void bindActions(View view, String buttonText, String subTitle);

    protected abstract int getLayoutId();

    /**
     * Uses the same link rules as bindUserContent and yields the first item's button text of the
     * matching section. It yields null when the pages, the section or the first item are missing.
     */
    protected String getButtonText(String screenLink) {
        String result = null;

        if (landings != null) {
            UserContentLanding userContentLanding = null;
            if (screenLink.contains("favs")) {
                userContentLanding = landings.favorites;
            } else if (screenLink.contains("history")) {
                userContentLanding = landings.history;
            } else if (screenLink.contains("watchlater")) {
                userContentLanding = landings.watchLater;
            } else if ("subscription_details".equals(screenLink)) {
                userContentLanding = landings.subscriptionDetails;
            }

            if (userContentLanding != null) {
                result = getFirstButtonText(userContentLanding);
            }
        }

        return result;
    }

    private String getFirstButtonText(UserContentLanding userContentLanding) {
        String result = null;
        if ((userContentLanding != null) && (userContentLanding.getItem(0) != null)) {
            result = userContentLanding.getItem(0).button;
        }
        return result;
    }

    /**
     * Always yields null, so bindActions receives a null subtitle.
     */
    private String getSubtitle(String screenLink) {
        String result = null;
        return result;
    }

}
