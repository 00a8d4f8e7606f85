/*
 * Shows an error screen whose text, icon and retry button depend on the link that failed. The link
 * goes into the arguments under "error_link" and is read back in onCreate. onCreateView starts an
 * asynchronous landing-page load, and both its success and failure callbacks run showError.
 * showError picks content by testing link substrings in a fixed order and hands it to
 * bindErrorViews. That method hides empty fields, and its retry button posts a ScreenLinkEvent
 * with the same link.
 */
package de.renmezo.seventv.screens;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.activities.SubVideoActivity;
import de.renmezo.seventv.core.IconManager;
import de.renmezo.seventv.events.ScreenLinkEvent;
import de.renmezo.seventv.tracking.TrackingPaths;
import de.renmezo.seventv.models.landings.LandingPageHelper;
import de.renmezo.seventv.models.landings.Landingpages;
import de.renmezo.seventv.screens.actionbar.ActionBarConfig;
import de.renmezo.seventv.screens.actionbar.ActionBarConfigFactory;
import de.renmezo.seventv.screens.actionbar.ActionBarHelper;

import java.util.Locale;

public class ErrorFragment extends BaseScreenFragment {

    public static final String TAG = ErrorFragment.class.getName();

    /**
     * Null when the fragment has no arguments; showError tests it with isEmpty before any is*Link
     * helper calls contains on it.
     */
    private String screenLink;
    /**
     * Set only by a successful landing load; it stays null after a failure, so the static-content
     * branches keep the default title and message.
     */
    private Landingpages landingpages;

    public static ErrorFragment newInstance(String screenLink) {
        ErrorFragment fragment = new ErrorFragment();
        Bundle bundle = new Bundle();
        bundle.putString("error_link", screenLink);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public ActionBarConfig createActionBarConfig() {
        // Uses the shared action-bar items with the grey_dark colour as background, unlike
        // ScreenContentFragment, which passes -1.
        return getActivity() == null
                ? null
                : new ActionBarConfig(ActionBarConfigFactory.getInstance(getActivity()).getActionBarItems(), getActivity().getResources().getColor(R.color.grey_dark));
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The extra relayout is done only when the host is a SubVideoActivity.
        if (getActivity() instanceof SubVideoActivity) {
            final View rootView = getView();

            if (rootView != null) {
                final View view = rootView.findViewById(R.id.root);
                // The listener is kept until a layout pass gives the view a real width, then
                // removes itself so it runs once.
                view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onGlobalLayout() {
                        // Passes where the width is still 0 are ignored and leave the listener
                        // registered for the next pass.
                        if (view.getWidth() >= 1) {
                            DebugingUtils.d(getClass().getName(), "onGlobalLayout()");

                            // removeOnGlobalLayoutListener exists from API 16; older devices use
                            // the earlier removeGlobalOnLayoutListener name.
                            if (Build.VERSION.SDK_INT >= 16) {
                                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }

                            view.requestLayout();
                            view.invalidate();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            screenLink = bundle.getString("error_link");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.frg_content_error, container, false);
        // The load finishes later, so showError checks getActivity before touching resources.
        loadLandings(view);
        ActionBarHelper.bindHamburger(getActivity(), view);
        return view;
    }

    @Override
    public String getScreenTitle() {
        return TrackingPaths.getChannelPath(getActivity());
    }

    protected void sendScreenLinkEvent() {
        de.greenrobot.event.EventBus.getDefault().post(new ScreenLinkEvent(screenLink));
    }

    protected void bindErrorViews(final View view, String title, String message, String icon, boolean hasRetryButton) {
        final TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
        final TextView txtExplanation = (TextView) view.findViewById(R.id.txt_explanation);
        final ImageView imgIcon = (ImageView) view.findViewById(R.id.img_icon);
        final TextView btnTryagain = (TextView) view.findViewById(R.id.btn_tryagain);

        if (TextUtils.isEmpty(title)) {
            txtTitle.setVisibility(View.GONE);
        } else {
            // Titles are shown upper-cased using German case rules.
            txtTitle.setText(title.toUpperCase(Locale.GERMANY));
        }

        if (TextUtils.isEmpty(message)) {
            txtExplanation.setVisibility(View.GONE);
        } else {
            txtExplanation.setText(message);
        }

        if (TextUtils.isEmpty(icon)) {
            imgIcon.setVisibility(View.GONE);
        } else {
            IconManager.getInstance(getActivity()).setIcon(imgIcon, icon);
        }

        // The button appears only if it exists in the layout, the branch asked for it and there is
        // a link to retry; otherwise it keeps its layout visibility.
        if (hasRetryButton && btnTryagain != null && !TextUtils.isEmpty(screenLink)) {
            btnTryagain.setVisibility(View.VISIBLE);
            btnTryagain.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    sendScreenLinkEvent();
                }
            });
        }
    }

    private void loadLandings(final View view) {
        // Requires the host to be a MegaActivity; any other host throws ClassCastException here.
        MegaActivity activity = (MegaActivity) getActivity();

        LandingPageHelper.getInstance().getLandings(activity.getMegaApplication(), new LandingPageHelper.OnLoadingFinished() {

            @Override
            public void onSuccess(Landingpages data) {
                landingpages = data;
                showError(view);
            }

            @Override
            public void onFailure() {
                showError(view);
            }
        });
    }

    private void showError(View view) {
        if (getActivity() != null) {
            String title = getActivity().getString(R.string.error_title);
            String message = getActivity().getString(R.string.frg_content_error_msg_txt);
            boolean hasRetryButton = false;
            String icon = "";
            // Without a link, the generic title and message are shown with no icon and no retry.
            if (TextUtils.isEmpty(screenLink)) {
                bindErrorViews(view, title, message, "", false);
            } else {
                if (isHomepageLink()) {
                    icon = "home_on_large";
                    title = "";
                    message = getActivity().getString(R.string.error_home);
                    hasRetryButton = true;
                } else if (isFormatLink()) {
                    title = "";
                    icon = "icon_6tage";
                    message = getActivity().getString(R.string.error_mediathek);
                } else if (isFormatShowLink()) {
                    icon = "icon_6tage";
                    title = "";
                    message = getActivity().getString(R.string.error_format_detail);
                } else if (isVideoLink()) {
                    icon = "icon_6tage";
                    title = "";
                    message = getActivity().getString(R.string.error_video_detail);
                    hasRetryButton = true;
                } else if (isWatchLaterLink()) {
                    // If landing data or its unknown-purchase-state entry is missing, the default
                    // title and message stay; icon stays "" when landingpages is null, so the
                    // image is hidden.
                    if (landingpages != null && landingpages.watchLater != null) {
                        icon = landingpages.watchLater.icon;
                        if (landingpages.watchLater.getPurchaseStateUnknown() != null) {
                            title = landingpages.watchLater.getPurchaseStateUnknown().title;
                            message = landingpages.watchLater.getPurchaseStateUnknown().message;
                        }
                    }
                } else if (isFavoritesLink()) {
                    if (landingpages != null && landingpages.favorites != null) {
                        icon = landingpages.favorites.icon;
                        if (landingpages.favorites.getPurchaseStateUnknown() != null) {
                            title = landingpages.favorites.getPurchaseStateUnknown().title;
                            message = landingpages.favorites.getPurchaseStateUnknown().message;
                        }
                    }
                } else if (isHistoryLink()) {
                    if (landingpages != null && landingpages.history != null) {
                        icon = landingpages.history.icon;
                        if (landingpages.history.getPurchaseStateUnknown() != null) {
                            title = landingpages.history.getPurchaseStateUnknown().title;
                            message = landingpages.history.getPurchaseStateUnknown().message;
                        }
                    }
                }
                // A link that matches no test reaches here with the defaults, an empty icon and no
                // retry button.
                bindErrorViews(view, title, message, icon, hasRetryButton);
            }
        }
    }

    private boolean isFormatShowLink() {
        return screenLink.contains("format/show");
    }

    private boolean isFormatLink() {
        // Uses endsWith, so ".../format" matches but ".../format/show/x" does not and falls
        // through to isFormatShowLink.
        return screenLink.endsWith("format");
    }

    private boolean isHomepageLink() {
        return screenLink.contains("homepage");
    }

    private boolean isFavoritesLink() {
        // Both the scheme marker and the keyword are required, so a web link that merely contains
        // "favs" is not treated as favorites.
        return screenLink.contains("staticcontent://") && screenLink.contains("favs");
    }

    private boolean isHistoryLink() {
        return screenLink.contains("staticcontent://") && screenLink.contains("history");
    }

    private boolean isWatchLaterLink() {
        return screenLink.contains("staticcontent://") && screenLink.contains("watchlater");
    }

    private boolean isVideoLink() {
        return screenLink.contains("/video/");
    }
}
