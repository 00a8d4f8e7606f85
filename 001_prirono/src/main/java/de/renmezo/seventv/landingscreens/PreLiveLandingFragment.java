/*
 * Shows the prelive landing. showLanding picks the active-subscription or trial status item from
 * preLiveLanding and binds its texts and features, plus a button that launches the live purchase
 * activity, above the channel list. Login and purchase buttons are hidden and the voucher is shown
 * even when no prelive data is loaded.
 */
package de.renmezo.seventv.landingscreens;

import android.view.View;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.models.landings.PreLiveLanding;
import de.renmezo.seventv.tracking.ScreenTracking;
import de.renmezo.seventv.tracking.TrackingPaths;

public class PreLiveLandingFragment extends LandingRenderer {


    public PreLiveLandingFragment(final LandingScreenFragment fragment) {
        super(fragment);
    }


    @Override
    public void loadContent(View root) {
        if (root != null) {
            fragment.getProfileSwitchHelper().setAboInfosVisibility(root, View.GONE);
        }
    }

    @Override
    public void refresh() {
        ScreenTracking.trackStop(getHostActivity());
    }

    public void showLanding(View view, String landingType) {

        trackInfoPage();

        if (preLiveLanding != null) {
            PreLiveLanding.UserStatusItem statusItem;

            // Only the exact string "subscription" selects the active-subscription item; null or
            // any other type falls back to the trial item.
            if ("subscription".equals(landingType)) {
                statusItem = preLiveLanding.statusSubActive;
            } else {
                statusItem = preLiveLanding.statusTrial;
            }

            showChannels(view);
            setChannelsVisibility(view, View.VISIBLE);

            bindTitle(view, statusItem);
            bindSubtitle(view, statusItem);
            setExtraText(view, statusItem);
            bindFeatures(view, statusItem);
            bindButton(view, statusItem, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPurchaseFlow();
                }
            });
        }

        view.findViewById(R.id.btn_purchase).setVisibility(View.GONE);
        view.findViewById(R.id.btn_login).setVisibility(View.GONE);

        setVoucherVisibility(view, View.VISIBLE);
        hideSponsorBadge(view, "LiveTV_Landing_PreLive");
    }

    /**
     * Launches the live intent with request code 0, so the result reaches the host activity's
     * onActivityResult under that code; does nothing without a host.
     */
    private void startPurchaseFlow() {
        MegaActivity activity = getHostActivity();

        if (activity != null) {
            activity.startActivityForResult(createLiveIntent(activity), 0);
        }
    }

    @Override
    public String getCurrentState() {
        return TrackingPaths.getLandingPath(getHostActivity());
    }
}
