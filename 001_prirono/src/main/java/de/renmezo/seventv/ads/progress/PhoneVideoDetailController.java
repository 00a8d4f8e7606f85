/*
 * Lays out the phone video detail screen and switches it between an embedded portrait mode and a
 * fullscreen landscape mode. initView wires the player controller, the action bar actions and the
 * list adapter, then registers this controller with a SubVideoActivity host. On each sizing pass,
 * setupPlayerSize2 reads the current orientation and applyLayout rebuilds the layout params of the
 * player, ad-progress, controls and shadow views. After that, the player group is sized either by
 * the base class in portrait or by the 16:9 landscape calculation here. Rotation is forced through
 * setRequestedOrientation and later handed back to the sensor.
 */
package de.renmezo.seventv.ads.progress;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MainActivity;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.activities.SubVideoActivity;
import de.renmezo.seventv.core.ActionBarActions;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.models.ScreenObject;
import de.renmezo.seventv.ui.DisplayUtils;
import de.renmezo.seventv.videodetail.VideoDetailAdapter;
import de.renmezo.seventv.videodetail.VideoDetailFragment;
import de.renmezo.seventv.views.MegaVideoView;
import de.renmezo.seventv.webbridge.PlayerBridge;

import java.util.List;

public class PhoneVideoDetailController extends VideoDetailController {
    /**
     * Created lazily on the first applyLayout call from the fragment's activity and reused after
     * that; it supplies the dp-to-pixel conversion and the navigation bar height.
     */
    private DisplayUtils dimensionHelper;

    public PhoneVideoDetailController(VideoDetailFragment fragment, Screen screen) {
        super(fragment, screen);
    }

    @Override
    public void onDestroyView() {
        // Releases the list adapter before the base class detaches from the activity. This assumes
        // any adapter on the list is a VideoDetailAdapter; a list without an adapter is skipped.
        View root = this.fragment.getView();
        if (root != null) {
            ListView listView = (ListView) root.findViewById(R.id.list);
            // A list that has no adapter returns null here; that happens when setupAdapter found
            // no video player object.
            VideoDetailAdapter adapter = (VideoDetailAdapter) listView.getAdapter();
            if (adapter != null) {
                adapter.onDestroy();
            }
        }
        // The adapter is released first, while the fragment view still exists; the base class then
        // releases the player controller and clears the activity's reference to this controller.
        super.onDestroyView();
    }

    @Override
    public void initView(View root, Bundle savedInstanceState, PlayerBridge playerBridge) {
        // The player controller must exist before anything below runs, because later sizing and
        // overlay calls read videoPlayerController.
        initController(savedInstanceState, playerBridge);
        setupVideoPlayerCallbacks(root);
        setupAdapter(root);
        FragmentActivity a = this.fragment.getActivity();
        // Only a SubVideoActivity host learns about this controller, and only then can an
        // already-fullscreen activity force landscape again for a newly created view.
        if (a != null && (a instanceof SubVideoActivity)) {
            SubVideoActivity sA = (SubVideoActivity) a;
            sA.setVdpController(this);
            if (sA.isFullscreen()) {
                switchToLandscape(root);
            }
        }
    }

    @Override
    public void setupPlayerSize2(View view) {
        // Configuration orientation is 1 for portrait and 2 for landscape, and getOrientation
        // gives -1 when there is no live activity. Any value other than 1 takes the fullscreen
        // sizing path below.
        int orientation = getOrientation(this.fragment.getActivity());
        // Anchoring rules and visibility are set before any sizes, so both paths below resize
        // views that are already placed for the new orientation.
        applyLayout(orientation, view);
        if (orientation == 1) {
            super.setupPlayerSize2(view);
            prepareRevolverPlayForEmbedded();
            return;
        }
        prepareRevolverPlayForFullscreen();
        resizeMegaView();
        view.requestLayout();
        // The landscape player spans the content width plus the navigation bar. For example, a
        // content width of 1776 px plus a 144 px bar gives 1920 px, and 1920 / 16 * 9 gives a
        // height of 1080 px.
        int width = getPlayerWidth() + DisplayUtils.getNavigationBarSize(this.fragment.getActivity());
        int height = (int) ((width / 16.0f) * 9.0f);
        // The arguments go in height-then-width order, which matches the parameter order of
        // setPlayerSize.
        setPlayerSize(view, height, width);
    }

    @Override
    public void resizeMegaView() {
        if (this.fragment.getActivity() != null && (this.fragment.getActivity() instanceof MegaActivity)) {
            MegaActivity activity = (MegaActivity) this.fragment.getActivity();
            View view = activity.getLeftMenu().getNavigationBarController().getContentLayout();
            ViewGroup.LayoutParams contentViewLayoutParams = view.getLayoutParams();
            DisplayUtils viewUtils = DisplayUtils.getInstance(this.fragment.getActivity());
            contentViewLayoutParams.width = viewUtils.getContentWidth();
            // In landscape, the content layout is widened by the navigation bar height so the
            // video can extend under it. This is skipped while the revolver overlay flag is set,
            // so the overlay keeps the plain content width.
            if (this.fragment.getActivity().getResources().getConfiguration().orientation == 2 && !this.revolverPlayVisible) {
                contentViewLayoutParams.width += viewUtils.getNavigationBarHeight();
            }
            view.setLayoutParams(contentViewLayoutParams);
            view.invalidate();
        }
    }

    private void setupAdapter(View root) {
        ListView listView = (ListView) root.findViewById(R.id.list);
        ScreenObject videoPlayerObject = getVideoPlayerObject();
        if (videoPlayerObject != null) {
            // No adapter is attached when the screen has no video player object, and onDestroyView
            // relies on a null adapter in that case.
            listView.setAdapter(new VideoDetailAdapter(this.fragment.getActivity(), getVideoInfoPage(), this.screen, videoPlayerObject));
        }
    }

    private void setupVideoPlayerCallbacks(View root) {
        FragmentActivity a = this.fragment.getActivity();
        // A finishing activity is skipped, so the action bar is not wired for a screen that is
        // being torn down.
        if (a != null && !a.isFinishing() && (a instanceof MegaActivity)) {
            MegaActivity tA = (MegaActivity) a;
            ActionBarActions.setupDetailActions(tA.getNavigationController(), root, this.screen, this, tA);
        }
    }

    @Override
    protected void onRevolverLayout() {
        if (this.fragment.getActivity() != null && !this.fragment.getActivity().isFinishing() && !(this.fragment.getActivity() instanceof MegaActivity)) {
        }
    }

    private void applyLayout(int overrideOrientation, View root) {
        if (this.dimensionHelper == null) {
            this.dimensionHelper = DisplayUtils.getInstance(this.fragment.getActivity());
        }
        // New LayoutParams objects are built on every call, so rules added for one orientation
        // never carry over into the other. Values -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        RelativeLayout.LayoutParams videoPlayerParams = new RelativeLayout.LayoutParams(-1, -1);
        RelativeLayout.LayoutParams adProgressParams = new RelativeLayout.LayoutParams(-1, -2);
        // The controls strip is fixed at 90 dp high, and the shadow line below is 1 dp.
        RelativeLayout.LayoutParams controlsParams = new RelativeLayout.LayoutParams(-1, this.dimensionHelper.dpToPx(90));
        RelativeLayout.LayoutParams shadowParams = new RelativeLayout.LayoutParams(-1, this.dimensionHelper.dpToPx(1));
        RelativeLayout videoPlayerGroup = (RelativeLayout) root.findViewById(R.id.group_video_player);
        ViewGroup groupParams = (ViewGroup) root.findViewById(R.id.root_video_detail_page);
        View listView = root.findViewById(R.id.list);
        RelativeLayout.LayoutParams videoPlayerGroupParams;
        switch (overrideOrientation) {
            case 2:
                // Visibility 8 is GONE, so in landscape the list takes no space and the player
                // group fills the root.
                listView.setVisibility(8);
                this.layoutHelper.styleBackgroundAlt(videoPlayerGroup);
                videoPlayerGroupParams = new RelativeLayout.LayoutParams(-1, -1);
                applyFullscreenLayout(root, videoPlayerParams, videoPlayerGroupParams, adProgressParams, controlsParams, shadowParams);
                break;
            default:
                // Visibility 0 is VISIBLE. The transparent background clears the landscape styling
                // before the normal styler background is applied.
                listView.setVisibility(0);
                videoPlayerGroup.setBackgroundResource(android.R.color.transparent);
                this.layoutHelper.styleBackground(videoPlayerGroup);
                videoPlayerGroupParams = new RelativeLayout.LayoutParams(-2, -2);
                applyEmbeddedLayout(root, videoPlayerParams, videoPlayerGroupParams, adProgressParams, controlsParams, shadowParams);
                break;
        }
        // The built params are applied in a single step after the orientation branch has added its
        // rules.
        applyParams(root, videoPlayerParams, videoPlayerGroupParams, adProgressParams, controlsParams, shadowParams);
    }

    private void applyFullscreenLayout(View root, RelativeLayout.LayoutParams videoPlayerParams, RelativeLayout.LayoutParams videoPlayerGroupParams, RelativeLayout.LayoutParams adProgressParams, RelativeLayout.LayoutParams controlsParams, RelativeLayout.LayoutParams shadowParams) {
        ((MainActivity) this.fragment.getActivity()).getLeftMenu().getNavigationBarController().setEnabled(false);
        int normalPadding = this.dimensionHelper.dpToPx(8);
        View ad = root.findViewById(R.id.txt_ad_banner);
        View adProgressLayout = root.findViewById(R.id.layout_ad_progress);
        View controlsContainer = root.findViewById(R.id.container_controls);
        View videoPlayerGroup = root.findViewById(R.id.group_video_player);
        // Right padding equal to the navigation bar height keeps the controls clear of a bar drawn
        // along the right edge in landscape.
        controlsContainer.setPadding(0, 0, this.dimensionHelper.getNavigationBarHeight(), 0);
        // Rule 13 is CENTER_IN_PARENT, so both the player and its group are centred in the
        // fullscreen root.
        videoPlayerParams.addRule(13);
        videoPlayerGroupParams.addRule(13);
        // Rule 8 is ALIGN_BOTTOM, which lays the ad-progress bar over the bottom edge of the
        // player group instead of placing it below.
        adProgressParams.addRule(8, videoPlayerGroup.getId());
        adProgressLayout.setBackgroundResource(android.R.color.transparent);
        adProgressLayout.setPadding(normalPadding, 0, normalPadding, 0);
        // Rule 12 is ALIGN_PARENT_BOTTOM, so the shadow and the controls sit at the bottom of the
        // screen, over the video.
        shadowParams.addRule(12);
        controlsParams.addRule(12);
        ad.setPadding(normalPadding, normalPadding, normalPadding, this.dimensionHelper.dpToPx(21));
    }

    private void applyEmbeddedLayout(View root, RelativeLayout.LayoutParams videoPlayerParams, RelativeLayout.LayoutParams videoPlayerGroupParams, RelativeLayout.LayoutParams adProgressParams, RelativeLayout.LayoutParams controlsParams, RelativeLayout.LayoutParams shadowParams) {
        ((MainActivity) this.fragment.getActivity()).getLeftMenu().getNavigationBarController().setEnabled(true);
        int normalPadding = this.dimensionHelper.dpToPx(8);
        int loosePadding = this.dimensionHelper.dpToPx(10);
        View ad = root.findViewById(R.id.txt_ad_banner);
        View adProgressLayout = root.findViewById(R.id.layout_ad_progress);
        View controlsContainer = root.findViewById(R.id.container_controls);
        controlsContainer.setPadding(0, 0, 0, 0);
        videoPlayerParams.addRule(13);
        // Rule 10 is ALIGN_PARENT_TOP and rule 3 is BELOW. The group is pinned to the top, and the
        // ad-progress bar, shadow and controls all stack under it.
        videoPlayerGroupParams.addRule(10);
        adProgressParams.addRule(3, R.id.group_video_player);
        adProgressLayout.setBackgroundResource(R.color.grey_dark);
        adProgressLayout.setPadding(normalPadding, loosePadding, normalPadding, loosePadding);
        shadowParams.addRule(3, R.id.group_video_player);
        controlsParams.addRule(3, R.id.group_video_player);
        // The negative margin pulls the 90 dp controls strip up by 63 dp, so it overlaps the
        // bottom of the player and only 27 dp hangs below it.
        controlsParams.topMargin = this.dimensionHelper.dpToPx(-63);
        ad.setPadding(normalPadding, normalPadding, normalPadding, normalPadding);
    }

    private void setPlayerSize(View view, int playerHeight, int playerWidth) {
        View group = view.findViewById(R.id.group_video_player);
        MegaVideoView videoView = (MegaVideoView) view.findViewById(R.id.video_player);
        ViewGroup.LayoutParams params = group.getLayoutParams();
        params.width = playerWidth;
        params.height = playerHeight;
        // The video view gets the same width and height as its group, so the picture fills the
        // landscape group with nothing reserved for a progress bar.
        videoView.setOffsets(playerWidth, playerHeight);
        group.setLayoutParams(params);
        group.invalidate();
        videoView.invalidate();
        view.invalidate();
        // Invalidation redraws the views, and requestLayout then makes the new group size take
        // effect on the next layout pass.
        videoView.requestLayout();
        view.requestLayout();
    }

    private void applyParams(View root, RelativeLayout.LayoutParams videoPlayerParams, RelativeLayout.LayoutParams videoPlayerGroupParams, RelativeLayout.LayoutParams adProgressParams, RelativeLayout.LayoutParams controlsParams, RelativeLayout.LayoutParams shadowParams) {
        View videoView = root.findViewById(R.id.video_player);
        View shadowView = root.findViewById(R.id.shadow);
        View controlsView = root.findViewById(R.id.container_controls);
        View adProgressLayout = root.findViewById(R.id.layout_ad_progress);
        View videoPlayerGroup = root.findViewById(R.id.group_video_player);
        // Each params object is tied to the view whose ID it was built for, so the rules added
        // earlier target the right view.
        adProgressLayout.setLayoutParams(adProgressParams);
        shadowView.setLayoutParams(shadowParams);
        videoView.setLayoutParams(videoPlayerParams);
        videoPlayerGroup.setLayoutParams(videoPlayerGroupParams);
        controlsView.setLayoutParams(controlsParams);
    }

    @Override
    public List<ScreenObject> getScreenObjects() {
        ScreenObject videoPlayerScreenObject = getVideoPlayerObject();
        if (videoPlayerScreenObject == null) {
            // Null rather than an empty list is returned when the screen has no video player
            // object.
            return null;
        }
        return videoPlayerScreenObject.getScreenObjects();
    }

    @Override
    public void toggleFullscreen() {
        DebugingUtils.e("VDPPhoneController", "toggleFullscreen");
        // The check reads the live configuration, so a toggle always goes to the opposite of the
        // orientation currently shown.
        if (isFullscreen()) {
            switchToPortrait(this.fragment.getView());
        } else {
            switchToLandscape(this.fragment.getView());
        }
    }

    @Override
    public boolean isFullscreen() {
        return this.fragment.getResources().getConfiguration().orientation == 2;
    }

    public void switchToPortrait(View v) {
        // The host must be a SubVideoActivity or the cast throws, while a detached fragment yields
        // null and does nothing.
        SubVideoActivity activity = (SubVideoActivity) this.fragment.getActivity();
        if (activity != null) {
            // Value 1 locks the activity in portrait, so the rotation takes effect at once,
            // whatever the device's physical orientation.
            activity.setRequestedOrientation(1);
            // Hand orientation back to the sensor once the forced rotation has settled
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // The fragment may have been removed during the 1.5 s delay; the guard stops
                    // the sensor mode from being applied to an activity it no longer belongs to.
                    if (PhoneVideoDetailController.this.fragment != null && PhoneVideoDetailController.this.fragment.isAdded() && PhoneVideoDetailController.this.fragment.getActivity() != null) {
                        PhoneVideoDetailController.this.fragment.getActivity().setRequestedOrientation(4);
                    }
                }
            }.sendEmptyMessageDelayed(0, 1500L);
        }
    }

    public void switchToLandscape(View v) {
        SubVideoActivity activity = (SubVideoActivity) this.fragment.getActivity();
        if (activity != null) {
            // Value 0 locks landscape. The same delayed release to sensor mode (4) follows, and
            // the same rule holds that a non-SubVideoActivity host throws.
            activity.setRequestedOrientation(0);
            // Hand orientation back to the sensor once the forced rotation has settled
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (PhoneVideoDetailController.this.fragment != null && PhoneVideoDetailController.this.fragment.isAdded() && PhoneVideoDetailController.this.fragment.getActivity() != null) {
                        PhoneVideoDetailController.this.fragment.getActivity().setRequestedOrientation(4);
                    }
                }
            }.sendEmptyMessageDelayed(0, 1500L);
        }
    }
}
