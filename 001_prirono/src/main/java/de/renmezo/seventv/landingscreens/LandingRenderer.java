/*
 * Base for the objects that fill the landing screen's view for one user state: it keeps the owning
 * fragment, pre-live landing data that the fragment sets after the landing pages load, and a
 * channel list that is built the first time it is needed. Subclasses supply the state, content
 * loading and refresh. Shared helpers bind a UserStatusItem's title, subtitle, extra text,
 * features and buttons into the view, switch the voucher controls, and send landing tracking
 * events when tracking is enabled. The host activity and the view are read through the fragment on
 * every call, never stored.
 */
package de.renmezo.seventv.landingscreens;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.LiveActivity;
import de.renmezo.seventv.activities.MainActivity;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.activities.VoucherActivity;
import de.renmezo.seventv.core.ChannelListView;
import de.renmezo.seventv.core.ChannelManager;
import de.renmezo.seventv.core.IconManager;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.models.landings.PreLiveLanding;
import de.renmezo.seventv.tracking.LegacyTrackingHelper;
import de.renmezo.seventv.tracking.TrackingParams;
import de.renmezo.seventv.tracking.TrackingPaths;
import de.renmezo.seventv.user.UserManager;
import de.renmezo.seventv.user.oauth.LoginLauncher;

public abstract class LandingRenderer {

    /**
     * Every host lookup goes through this; getHostActivity and getView return null when it is
     * null.
     */
    protected LandingScreenFragment fragment;

    /**
     * Built on the first showChannels call that has a non-null view, then reused, so it stays
     * bound to that first view.
     */
    private ChannelListView channelListView;

    /**
     * Null until the fragment passes in the loaded landing pages; a renderer that loadLandings has
     * just recreated has none until that load succeeds.
     */
    protected PreLiveLanding preLiveLanding;

    public LandingRenderer(LandingScreenFragment f) {
        fragment = f;
    }

    public void onDestroy() {
        // Unregisters this renderer from the library's shared instance. LandingScreenFragment calls
        // this only for the trial renderer.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    public void setPreLiveLanding(PreLiveLanding preLiveLanding) {
        this.preLiveLanding = preLiveLanding;
    }

    /**
     * A null view does nothing. Later calls repopulate the existing list even if a different view
     * is passed.
     */
    public void showChannels(View view) {
        if (view != null) {
            if (channelListView == null) {
                channelListView = new ChannelListView(getHostActivity(), fragment, view, R.layout.item_livetv_landing_channel);
            }
            channelListView.populateChannels();
        }
    }

    protected void setChannelsVisibility(View view, int visible) {
        if (view != null) {
            View container = view.findViewById(R.id.container_channels);
            if (container != null) {
                container.setVisibility(visible);
            }
        }
    }

    /**
     * The three track methods build the same channel and page parameters and differ only in path;
     * here the path is the channel's tracking key plus a suffix, so key "abc" gives
     * "abc/Livestream/Infoseite".
     */
    public void trackInfoPage() {
        if (LegacyTrackingHelper.isTrackingEnabled()) {
            String channelKey = ChannelManager.getInstance(getHostActivity()).getWebtrekkKey();
            TrackingParams params = new TrackingParams();
            params.withParam(TrackingParams.ParamKey.CurrentChannel, channelKey);
            params.withParam(TrackingParams.ParamKey.CurrentPage, "Livestream");
            LegacyTrackingHelper.trackLanding(getHostActivity(), this, channelKey + "/Livestream/Infoseite", params);
        }
    }

    public void trackSchedulePage() {
        if (LegacyTrackingHelper.isTrackingEnabled()) {
            String channelKey = ChannelManager.getInstance(getHostActivity()).getWebtrekkKey();
            TrackingParams params = new TrackingParams();
            params.withParam(TrackingParams.ParamKey.CurrentChannel, channelKey);
            params.withParam(TrackingParams.ParamKey.CurrentPage, "Livestream");
            LegacyTrackingHelper.trackLanding(getHostActivity(), this, TrackingPaths.getLivePath(getHostActivity()), params);
        }
    }

    public void trackDetailPage() {
        if (LegacyTrackingHelper.isTrackingEnabled()) {
            String channelKey = ChannelManager.getInstance(getHostActivity()).getWebtrekkKey();
            TrackingParams params = new TrackingParams();
            params.withParam(TrackingParams.ParamKey.CurrentChannel, channelKey);
            params.withParam(TrackingParams.ParamKey.CurrentPage, "Livestream");
            LegacyTrackingHelper.trackLanding(getHostActivity(), this, TrackingPaths.getDetailPath(getHostActivity()), params);
        }
    }

    protected MegaActivity getHostActivity() {
        // The activity is cast to MainActivity before being returned as MegaActivity, so a
        // fragment with a host of another type fails here.
        return fragment == null ? null : (MainActivity) fragment.getActivity();
    }

    protected int getLayoutId() {
        return R.layout.frg_landing_live;
    }

    protected Screen getScreen() {
        return fragment.getScreen();
    }

    /**
     * The "channel" extra is added only when the screen's live channel is non-empty; otherwise
     * LiveActivity starts without it.
     */
    protected Intent createLiveIntent(MegaActivity activity) {
        String liveChannel = getScreen().getLiveChannel();
        Intent intent = new Intent(activity, LiveActivity.class);
        if (!TextUtils.isEmpty(liveChannel)) {
            intent.putExtra("channel", liveChannel);
        }
        return intent;
    }

    protected View getView() {
        return fragment == null ? null : fragment.getView();
    }

    protected void hideSponsorLogo(View view) {
        ImageView imgSponsor = (ImageView) view.findViewById(R.id.img_sponsor);
        if (imgSponsor != null) {
            imgSponsor.setVisibility(View.GONE);
        }
    }

    /**
     * txt_extra must exist in the view because it is used without a null check; an empty extra
     * hides it.
     */
    protected void setExtraText(View view, PreLiveLanding.UserStatusItem userStatusItem) {
        TextView txtExtra = (TextView) view.findViewById(R.id.txt_extra);
        if (TextUtils.isEmpty(userStatusItem.extra)) {
            txtExtra.setVisibility(View.GONE);
        } else {
            txtExtra.setText(userStatusItem.extra);
            txtExtra.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An id of zero or less from IconManager leaves the ImageView showing whatever image it
     * already had.
     */
    protected void setImageByName(View v, int imageId, final String imgName) {
        int resource = IconManager.getDrawableId(v.getContext(), imgName);
        ImageView imageView = (ImageView) v.findViewById(imageId);
        if (resource > 0) {
            imageView.setImageResource(resource);
        }
    }

    /**
     * When hasFeatures is true, feature indices 0, 1 and 2 are read for the left, middle and right
     * slots, so there must be at least three; any beyond the third are not shown.
     */
    protected void bindFeatures(View v, PreLiveLanding.UserStatusItem statusItem) {
        View featureRef = v.findViewById(R.id.feature_ref);
        if (!statusItem.hasFeatures()) {
            featureRef.setVisibility(View.GONE);
        } else {
            featureRef.setVisibility(View.VISIBLE);
            // left
            TextView textLeft = (TextView) v.findViewById(R.id.feature_left);
            PreLiveLanding.FeatureItem feature = statusItem.getFeature(0);
            textLeft.setText(feature.text);
            setImageByName(v, R.id.img_left, feature.image);
            // middle
            TextView textMiddle = (TextView) v.findViewById(R.id.feature_middle);
            feature = statusItem.getFeature(1);
            textMiddle.setText(feature.text);
            setImageByName(v, R.id.img_middle, feature.image);
            // right
            TextView textRight = (TextView) v.findViewById(R.id.feature_right);
            feature = statusItem.getFeature(2);
            textRight.setText(feature.text);
            setImageByName(v, R.id.img_right, feature.image);
        }
    }

    /**
     * The button stays visible in both branches; its text and click listener change only when the
     * item's button text is non-empty.
     */
    protected void bindButton(View v, PreLiveLanding.UserStatusItem statusItem, View.OnClickListener listener) {
        TextView btnTrial = (TextView) v.findViewById(R.id.btn_trial);
        if (TextUtils.isEmpty(statusItem.button)) {
            btnTrial.setVisibility(View.VISIBLE);
        } else {
            btnTrial.setText(statusItem.button);
            btnTrial.setVisibility(View.VISIBLE);
            btnTrial.setOnClickListener(listener);
        }
    }

    protected void bindSubtitle(View v, PreLiveLanding.UserStatusItem statusItem) {
        TextView txtSubtitle = (TextView) v.findViewById(R.id.txt_subtitle);
        if (TextUtils.isEmpty(statusItem.subtitle)) {
            txtSubtitle.setVisibility(View.GONE);
        } else {
            txtSubtitle.setText(statusItem.subtitle);
            txtSubtitle.setVisibility(View.VISIBLE);
        }
    }

    protected void bindTitle(View v, PreLiveLanding.UserStatusItem statusItem) {
        TextView txtTitle = (TextView) v.findViewById(R.id.txt_title);
        if (TextUtils.isEmpty(statusItem.title)) {
            txtTitle.setVisibility(View.GONE);
        } else {
            txtTitle.setText(statusItem.title);
            txtTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The fragment's getCurrentState returns this value, not the state it stores itself.
     */
    public abstract String getCurrentState();

    /**
     * Called by the fragment after the landing pages have loaded and the pre-live data has been
     * set.
     */
    public abstract void loadContent(View v);

    /**
     * Called by the fragment on resume when the status is not 1, and from loadLandings when the
     * state changes or a refresh is forced.
     */
    public abstract void refresh();

    /**
     * Unlike bindButton, an empty button text hides the button. Each bind that shows it also sends
     * a detail page tracking event.
     */
    protected void bindTrialButton(View v, PreLiveLanding.UserStatusItem si, View.OnClickListener listener) {
        TextView txtTrialButton = (TextView) v.findViewById(R.id.btn_trial);
        if (TextUtils.isEmpty(si.button)) {
            txtTrialButton.setVisibility(View.GONE);
        } else {
            txtTrialButton.setVisibility(View.VISIBLE);
            txtTrialButton.setText(si.button);
            txtTrialButton.setOnClickListener(listener);
            trackDetailPage();
        }
    }

    /**
     * Any value other than VISIBLE clears the listener. When visible, a click opens the voucher
     * screen if the user is enabled and the login screen otherwise.
     */
    protected void setVoucherVisibility(View v, int visible) {
        TextView btnVoucher = (TextView) v.findViewById(R.id.btn_voucher);
        TextView txtVoucher = (TextView) v.findViewById(R.id.txt_voucher);
        btnVoucher.setVisibility(visible);
        txtVoucher.setVisibility(visible);
        if (visible == View.VISIBLE) {
            btnVoucher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserManager.getInstance().isEnabled()) {
                        VoucherActivity.start(getHostActivity());
                    } else {
                        LoginLauncher.startLoginActivity(getHostActivity());
                    }
                }
            });
        } else {
            btnVoucher.setOnClickListener(null);
        }
    }

    /**
     * Hides img_sponsor in the same way as hideSponsorLogo.
     */
    protected void hideSponsorBadge(View v, String sponsor) {
        ImageView imgSponsor = (ImageView) v.findViewById(R.id.img_sponsor);
        if (imgSponsor != null) {
            imgSponsor.setVisibility(View.GONE);
        }
    }

}
