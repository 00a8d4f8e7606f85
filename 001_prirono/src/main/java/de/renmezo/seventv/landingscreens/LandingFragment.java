/*
 * Fills a landing screen according to the user's status from UserManager. loadContent shows the
 * channel list and resets the buttons. showUserStatus then either binds the matching
 * PreLiveLanding status item or, for status -1, loads landing pages asynchronously and shows a
 * pending message in place of the channels. Login clicks are wired through OAuthHelper. The state
 * reported for tracking is always the host activity's landing path.
 */
package de.renmezo.seventv.landingscreens;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.core.IconManager;
import de.renmezo.seventv.models.landings.LandingPageHelper;
import de.renmezo.seventv.models.landings.Landingpages;
import de.renmezo.seventv.models.landings.PreLiveLanding;
import de.renmezo.seventv.tracking.ScreenTracking;
import de.renmezo.seventv.tracking.TrackingPaths;
import de.renmezo.seventv.user.UserManager;
import de.renmezo.seventv.user.oauth.OAuthHelper;

public class LandingFragment extends LandingRenderer {

    public LandingFragment(final LandingScreenFragment fragment) {
        super(fragment);
    }


    /**
     * Order matters: setupButtons sets the baseline visibility, and showUserStatus then overrides
     * it for the current status. Abo infos are always hidden on this landing.
     */
    @Override
    public void loadContent(View root) {
        showChannels(root);
        setChannelsVisibility(root, View.VISIBLE);
        setupButtons(root);

        showUserStatus(root, UserManager.getInstance().getStatus());
        fragment.getProfileSwitchHelper().setAboInfosVisibility(root, View.GONE);
    }

    /**
     * Refreshing only makes a ScreenTracking call; no view is rebuilt.
     */
    @Override
    public void refresh() {
        ScreenTracking.trackDestroy(getHostActivity());
    }


    @Override
    public void onDestroy() {
    }

    /**
     * Baseline layout: features are shown, while subtitle, extra text, purchase and trial buttons
     * are hidden. The pending landing later shows subtitle and extra again and hides the features.
     */
    protected void setupButtons(View view) {
        view.findViewById(R.id.feature_ref).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.txt_subtitle)).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.txt_extra)).setVisibility(View.GONE);

        view.findViewById(R.id.btn_purchase).setVisibility(View.GONE);
        view.findViewById(R.id.btn_trial).setVisibility(View.GONE);
    }


    /**
     * Shows the pending-status message in place of the channel list, using the pending title,
     * message and footer from the loaded Landingpages.
     */
    private void showPendingLanding(View root, Landingpages landing_page) {
        setChannelsVisibility(root, View.GONE);

        // hide channel container and show message
        TextView txt_title = (TextView) root.findViewById(R.id.txt_title);
        txt_title.setText(landing_page.pendingTitle);
        txt_title.setVisibility(View.VISIBLE);

        TextView txt_subtitle = (TextView) root.findViewById(R.id.txt_subtitle);
        txt_subtitle.setText(landing_page.pendingMessage);
        txt_subtitle.setVisibility(View.VISIBLE);

        TextView txt_extra = (TextView) root.findViewById(R.id.txt_extra);
        txt_extra.setText(landing_page.pendingFooter);
        txt_extra.setVisibility(View.VISIBLE);

        root.findViewById(R.id.feature_ref).setVisibility(View.GONE);

        // The icon name comes from the prelive data rather than from the loaded landing pages;
        // IconManager maps it to a drawable id.
        int id = IconManager.getDrawableId(root.getContext(), preLiveLanding.icon);
        ImageView icon = (ImageView) root.findViewById(R.id.img_icon_big);
        icon.setVisibility(View.VISIBLE);

        // A non-positive id leaves the image view visible but still showing its previous image.
        if (id > 0) {
            icon.setImageResource(id);
        }

        setVoucherVisibility(root, View.GONE);

        root.findViewById(R.id.btn_login).setVisibility(View.GONE);

        // The live TV group gets a dashed border and becomes the login target, since the login
        // button itself is hidden above.
        LinearLayout liveTvLayout = (LinearLayout) root.findViewById(R.id.group_live_tv);
        liveTvLayout.setBackgroundResource(R.drawable.bg_dashed_border);
        OAuthHelper.bindLoginClick(getHostActivity(), liveTvLayout);

        trackInfoPage();
    }

    /**
     * Fetches landing pages through LandingPageHelper. showPendingLanding runs only on success, so
     * a failed load leaves the channels and baseline buttons on screen.
     */
    public void loadLandings(final View root, final MegaActivity host) {
        LandingPageHelper.getInstance().getLandings(
                host.getMegaApplication(),
                new LandingPageHelper.OnLoadingFinished() {
                    @Override
                    public void onSuccess(final Landingpages landingPages) {
                        showPendingLanding(root, landingPages);
                    }

                    @Override
                    public void onFailure() {
                        // do nothing
                    }
                }
        );

    }

    /**
     * Does nothing when there is no host activity. statusItem is looked up before the -1 check,
     * but only the non-pending branch uses it.
     */
    private void showUserStatus(View view, int status) {
        MegaActivity host = getHostActivity();

        if (host != null) {
            PreLiveLanding.UserStatusItem statusItem = preLiveLanding.getItem(status);

            // -1: the user's status is still pending
            if (status == -1) {
                loadLandings(view, host);
            } else {

                bindTitle(view, statusItem);
                bindSubtitle(view, statusItem);
                bindFeatures(view, statusItem);

                setVoucherVisibility(view, View.VISIBLE);

                TextView btn_login = (TextView) view.findViewById(R.id.btn_login);
                ImageView img_sponsor = (ImageView) view.findViewById(R.id.img_sponsor);
                String buttonText = statusItem.button;

                // An empty button text turns the screen itself into the login target: the root
                // view, and the live TV group if present, get the login click instead of a button.
                if (TextUtils.isEmpty(buttonText)) {
                    btn_login.setVisibility(View.GONE);
                    img_sponsor.setVisibility(View.GONE);

                    View rootView = view.findViewById(R.id.root);
                    View liveTvView = view.findViewById(R.id.group_live_tv);
                    if (liveTvView != null) {
                        OAuthHelper.bindLoginClick(getHostActivity(), liveTvView);
                    }

                    OAuthHelper.bindLoginClick(getHostActivity(), rootView);
                } else {
                    // With a button text, the login button is shown and set up with item 0's
                    // button text, and its label is then replaced by this status item's own text.
                    // The sponsor image stays hidden in both branches.
                    trackInfoPage();
                    btn_login.setVisibility(View.VISIBLE);
                    buttonText = preLiveLanding.getItem(0).button;

                    OAuthHelper.setupLoginView(host, btn_login, buttonText, null);
                    btn_login.setText(statusItem.button);

                    img_sponsor.setVisibility(View.GONE);
                }

            }
        }
    }

    @Override
    public String getCurrentState() {
        return TrackingPaths.getLandingPath(getHostActivity());
    }
}
