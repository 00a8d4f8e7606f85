/*
 * Fills an empty-state view (icon, title and explanation) from landing-page data chosen by a tab
 * index. The public overloads request the landings from LandingPageHelper. On success they pass
 * them to the protected overloads, which pick the matching entry and set the views; a failure
 * leaves the views unchanged. bindUserContent serves tabs 2, 3 and 4, and bindLandingInfo serves
 * tabs 0 and 1. The fragment is used only to check that it still has an activity and as the
 * context for icons.
 */
package de.renmezo.seventv.core;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.models.landings.LandingPageHelper;
import de.renmezo.seventv.models.landings.Landingpages;
import de.renmezo.seventv.models.landings.PreLiveLanding;
import de.renmezo.seventv.models.landings.UserContentLanding;

public class ContentTracker
{
    /**
     * Checked when the asynchronous result arrives. A fragment without an activity by then has its
     * views left alone.
     */
    private Fragment fragment;

    public ContentTracker(Fragment fragment)
    {
        this.fragment = fragment;
    }

    /**
     * fragmentActivity must be a MegaActivity, or the cast throws. Binding happens in the
     * callback, possibly after this method returns.
     */
    public void bindUserContent(final View view,
                                final FragmentActivity fragmentActivity,
                                final int tab)
    {
        LandingPageHelper.OnLoadingFinished listener = new LandingPageHelper.OnLoadingFinished()
        {
            @Override public void onSuccess(Landingpages landings)
            {
                bindUserContent(view, landings, tab);
            }

            // Failures are ignored, so the view keeps whatever its layout shows.
            @Override public void onFailure()
            {
            }
        };
        LandingPageHelper.getInstance()
                .getLandings(((MegaActivity) fragmentActivity).getMegaApplication(),
                        listener);
    }

    protected void bindUserContent(View view, Landingpages landingPages, int tab)
    {
        if (fragment.getActivity() != null && landingPages != null)
        {
            UserContentLanding userContentLanding = null;

            // Tab mapping: 2 is favorites, 3 is watchLater and 4 is history. Any other tab binds
            // nothing.
            switch (tab)
            {
                case 3:
                    userContentLanding = landingPages.watchLater;

                    break;

                case 4:
                    userContentLanding = landingPages.history;
                    break;

                case 2:
                    userContentLanding = landingPages.favorites;
                    break;
                default:
                    break;
            }

            if (userContentLanding != null)
            {
                // Without a purchase-state-unknown item nothing is bound, not even the icon.
                // Example: a history landing with an icon but no such item leaves all three views
                // unchanged.
                if (userContentLanding.getPurchaseStateUnknown() == null)
                {
                    return;
                }

                // Each field is applied only when non-empty, so empty strings in the landing keep
                // the layout's text.
                if (!TextUtils.isEmpty(userContentLanding.icon))
                {
                    ImageView imageView = (ImageView) view.findViewById(R.id.img_icon);
                    IconManager.getInstance(fragment.getActivity())
                            .setIcon(imageView, userContentLanding.icon);
                }

                UserContentLanding.UserStatusItem statusItem =
                        userContentLanding.getPurchaseStateUnknown();

                if (statusItem != null)
                {
                    if (!TextUtils.isEmpty(statusItem.title))
                    {
                        final TextView titleTextView = (TextView) view.findViewById(R.id.txt_title);
                        titleTextView.setText(statusItem.title);
                    }

                    if (!TextUtils.isEmpty(statusItem.message))
                    {
                        final TextView explanationtextView =
                                (TextView) view.findViewById(R.id.txt_explanation);
                        explanationtextView.setText(statusItem.message);
                    }
                }
            }
        }
    }

    /**
     * Same MegaActivity cast requirement and asynchronous callback as bindUserContent.
     */
    public void bindLandingInfo(final View view,
                                final FragmentActivity fragmentActivity,
                                final int tab)
    {
        LandingPageHelper.OnLoadingFinished listener = new LandingPageHelper.OnLoadingFinished()
        {
            @Override public void onSuccess(Landingpages landings)
            {
                bindLandingInfo(view, landings, tab);
            }

            @Override public void onFailure()
            {
            }
        };
        LandingPageHelper.getInstance()
                .getLandings(((MegaActivity) fragmentActivity).getMegaApplication(),
                        listener);
    }

    protected void bindLandingInfo(View view, Landingpages landingPages, int tab)
    {
        if (fragment.getActivity() != null && landingPages != null)
        {
            String iconUrl = null;
            String titleText = null;
            String explanationText = null;
            PreLiveLanding preLive;
            UserContentLanding userContentLanding = null;
            // Tab 0 reads the pre-live landing's empty texts from its unknown-status item. Tab 1
            // reads the subscription-details landing as bindUserContent does, and other tabs set
            // nothing. Unlike bindUserContent, the icon is set even when the status item is
            // missing: tab 1 with an icon and no purchase state shows only the icon.
            switch (tab)
            {
                case 0:
                    preLive = landingPages.preLive;
                    if (preLive != null)
                    {
                        iconUrl = preLive.icon;
                        if (preLive.getStatusUnkown() != null)
                        {
                            titleText = preLive.getStatusUnkown().emptyTitle;
                            explanationText = preLive.getStatusUnkown().emptyMessage;
                        }
                    }

                    break;

                case 1:
                    userContentLanding = landingPages.subscriptionDetails;
                    break;
                default:
                    break;
            }

            // Only tab 1 assigns userContentLanding, so this block never overwrites the tab 0
            // values.
            if (userContentLanding != null)
            {
                iconUrl = userContentLanding.icon;
                if (userContentLanding.getPurchaseStateUnknown() != null)
                {
                    titleText = userContentLanding.getPurchaseStateUnknown().title;
                    explanationText = userContentLanding.getPurchaseStateUnknown().message;
                }
            }

            if (!TextUtils.isEmpty(iconUrl))
            {
                ImageView imageView = (ImageView) view.findViewById(R.id.img_icon);
                IconManager.getInstance(fragment.getActivity()).setIcon(imageView, iconUrl);
            }

            if (!TextUtils.isEmpty(titleText))
            {
                final TextView titleTextView = (TextView) view.findViewById(R.id.txt_title);
                titleTextView.setText(titleText);
            }

            if (!TextUtils.isEmpty(explanationText))
            {
                final TextView explanationtextView =
                        (TextView) view.findViewById(R.id.txt_explanation);
                explanationtextView.setText(explanationText);
            }
        }
    }
}
