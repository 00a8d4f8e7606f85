/*
 * Holds the shared lifecycle, sizing and lookup logic for the video detail screen, with create
 * choosing a tablet or a phone subclass. The fragment forwards its lifecycle and configuration
 * callbacks here, and most of them are passed on to an optional VideoPlayerController, which
 * initController creates only under a SubVideoActivity. Every method that touches that controller
 * checks it for null first. Player sizing runs through setupPlayerSize2, which onCreateView calls
 * once on inflation and onConfigurationChanged calls again on each rotation. Subclasses override
 * it along with resizeMegaView and onRevolverLayout. Screen objects are looked up by type name in
 * the Screen model.
 */
package de.renmezo.seventv.ads.progress;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.activities.SubVideoActivity;
import de.renmezo.seventv.share.ShareHelper;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.models.ScreenObject;
import de.renmezo.seventv.models.VideoDetailPage;
import de.renmezo.seventv.models.VideoInfoPage;
import de.renmezo.seventv.models.VideoPlayer;
import de.renmezo.seventv.ui.DisplayUtils;
import de.renmezo.seventv.videodetail.BlackViewStyler;
import de.renmezo.seventv.videodetail.VideoDetailFragment;
import de.renmezo.seventv.videodetail.ViewStyler;
import de.renmezo.seventv.views.MegaVideoView;
import de.renmezo.seventv.webbridge.PlayerBridge;

import java.util.Iterator;
import java.util.List;

public abstract class VideoDetailController {
    protected VideoDetailFragment fragment;
    /**
     * Every controller starts with a BlackViewStyler, and subclasses use it to style the player
     * group background.
     */
    protected ViewStyler layoutHelper;
    protected Screen screen;
    /**
     * A flag set from outside through setRevolverPlayVisible. It gates the overlay setup during
     * rotation and is separate from the controller's own overlay state, which
     * isRevolverPlayVisible reports.
     */
    protected boolean revolverPlayVisible = false;
    /**
     * A one-shot flag that onConfigurationChanged reads and clears here. While it is set, the
     * first landscape change on a tablet skips all relayout work.
     */
    protected boolean skipLayout = false;
    /**
     * Null until initController runs under a SubVideoActivity, and it may stay null for the whole
     * life of the controller.
     */
    protected VideoPlayerController videoPlayerController;

    public abstract List<ScreenObject> getScreenObjects();

    public abstract void initView(View view, Bundle bundle, PlayerBridge playerBridge);

    public abstract void toggleFullscreen();

    public abstract boolean isFullscreen();

    public static VideoDetailController create(VideoDetailFragment fragment, Screen screen) {
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing() || fragment == null) {
            return null;
        }
        DisplayUtils dimensionHelper = DisplayUtils.getInstance(fragment.getActivity());
        // Tablets get the fullscreen-screen variant, and every other device gets the phone
        // controller.
        if (dimensionHelper.isTablet()) {
            return new VideoDetailFullscreenScreen(fragment, screen);
        }
        return new PhoneVideoDetailController(fragment, screen);
    }

    public static int getOrientation(FragmentActivity activity) {
        if (activity == null || activity.isFinishing()) {
            // -1 matches no Configuration orientation value, so callers that compare against 1 or
            // 2 take neither of those branches.
            return -1;
        }
        return activity.getResources().getConfiguration().orientation;
    }

    public VideoDetailController(VideoDetailFragment fragment, Screen screen) {
        this.fragment = fragment;
        this.screen = screen;
        this.layoutHelper = new BlackViewStyler();
    }

    public boolean isCompleted() {
        // With no player controller, this reports false rather than throwing.
        return this.videoPlayerController == null ? false : this.videoPlayerController.isCompleted();
    }

    public boolean isPlayerReady() {
        // Readiness is judged by whether the media controller is visible.
        return this.videoPlayerController == null ? false : this.videoPlayerController.isMediaControllerVisible();
    }

    @SuppressLint("NewApi")
    public void onConfigurationChanged(Configuration newConfig) {
        if (this.videoPlayerController != null) {
            // The player controller sees the new configuration before any view is resized.
            this.videoPlayerController.onConfigurationChanged(newConfig);
        }
        final View root = this.fragment.getView();
        if (root != null) {
            if (DisplayUtils.getInstance(this.fragment.getActivity()).isTablet() && newConfig.orientation == 2 && this.skipLayout) {
                // The flag is cleared before returning, so only one tablet landscape change is
                // skipped; later ones relayout normally.
                this.skipLayout = false;
                return;
            }
            this.fragment.trackScreenView();
            if (DisplayUtils.getInstance(this.fragment.getActivity()).isTablet()) {
                // On tablets, sizing waits for the next global layout, when the new dimensions are
                // known. The listener removes itself on its first call, so sizing runs once per
                // configuration change. The removal method was renamed in API 16, which is why
                // there are two branches.
                root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT >= 16) {
                            root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        VideoDetailController.this.setupPlayerSize2(root);
                    }
                });
            } else {
                // Phones resize at once, and then the subclass's revolver hook runs.
                setupPlayerSize2(root);
                onRevolverLayout();
            }
            OverlayController controller = this.videoPlayerController != null ? this.videoPlayerController.getOverlayController() : null;
            // Overlay work only happens while the revolver flag is set; the layout is refreshed
            // only if the overlay is currently showing, but window insets are updated either way.
            if (controller != null && this.revolverPlayVisible) {
                if (controller.isVisible()) {
                    controller.refreshLayout();
                }
                controller.updateWindowInsets();
            }
        }
    }

    protected void onRevolverLayout() {
    }

    public View onCreateView(ViewGroup container) {
        View layout;
        if (this.fragment.getActivity() == null || this.fragment.getActivity().isFinishing()) {
            layout = null;
        } else {
            // The layout is inflated without attaching it, so the fragment adds it itself. Sizing
            // it right away gives the player group its dimensions before the first layout.
            layout = LayoutInflater.from(this.fragment.getActivity().getBaseContext()).inflate(R.layout.frg_vdp, container, false);
            setupPlayerSize2(layout);
        }
        return layout;
    }

    public void onDestroyView() {
        if (this.videoPlayerController != null) {
            this.videoPlayerController.onDestroyView();
        }
        FragmentActivity a = this.fragment.getActivity();
        // This clears the registration that the phone initView made, so the activity keeps no
        // reference to a destroyed view's controller.
        if (a != null && (a instanceof SubVideoActivity)) {
            ((SubVideoActivity) a).setVdpController(null);
        }
    }

    public void onPause() {
        if (this.videoPlayerController != null) {
            this.videoPlayerController.onPause();
        }
    }

    public void onStop() {
        if (this.videoPlayerController != null) {
            this.videoPlayerController.onStop();
        }
    }

    public void onResume() {
        if (this.videoPlayerController != null) {
            this.videoPlayerController.onResume();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // The screen is stored under the simple class name of VideoDetailPage, so a restore
            // must read that same key.
            outState.putParcelable(VideoDetailPage.class.getSimpleName(), this.screen);
            if (this.videoPlayerController != null) {
                this.videoPlayerController.saveState(outState);
            }
        }
    }

    public void startPlayback(Activity activity, Screen screen, View showText) {
        if (screen != null) {
            // Only the first VideoPlayer in the screen's objects is used. Its clip id is passed as
            // text to ShareHelper.share along with the video title, and a null screen does
            // nothing.
            for (ScreenObject object : screen.getScreenObjects()) {
                if (object instanceof VideoPlayer) {
                    ShareHelper.share(activity, screen.getVideoTitle(), Long.toString(((VideoPlayer) object).getClipId()), false, showText);
                    return;
                }
            }
        }
    }

    public void onActivityReady() {
        if (this.videoPlayerController != null) {
            this.videoPlayerController.refreshVideoView();
        }
    }

    protected int getPlayerHeight(int width) {
        // 16:9 aspect ratio
        int height = (int) ((width / 16.0f) * 9.0f);
        if (DisplayUtils.getInstance(this.fragment.getActivity()).isTablet()) {
            // On tablets, the controls/progress bar height is added so the group holds both the
            // video and the bar.
            return height + this.fragment.getActivity().getResources().getDimensionPixelSize(R.dimen.video_player_controls_progress_height);
        }
        return height;
    }

    protected int getPlayerWidth() {
        FragmentActivity activity = this.fragment.getActivity();
        if (activity == null) {
            // 0 is returned when the fragment has no activity, which sizes the player group to
            // zero width.
            return 0;
        }
        DisplayUtils dimensionHelper = DisplayUtils.getInstance(activity);
        return dimensionHelper.getContentWidth();
    }

    protected ScreenObject getVideoPlayerObject() {
        // The type name that identifies the player object comes from BlackViewStyler.
        String batchItemListName = BlackViewStyler.getBatchItemListName();
        return findScreenObject(batchItemListName);
    }

    /**
     * Returns the first object whose isType matches the given name, and null when there is no
     * screen, no objects, or no match.
     */
    protected ScreenObject findScreenObject(String prefix) {
        if (this.screen == null) {
            return null;
        }
        if (this.screen.getScreenObjects() == null || this.screen.getScreenObjects().isEmpty()) {
            return null;
        }
        for (ScreenObject obj : this.screen.getScreenObjects()) {
            if (obj.isType(prefix)) {
                return obj;
            }
        }
        return null;
    }

    protected VideoInfoPage getVideoInfoPage() {
        // The cast assumes that any object whose type matches this class name is a VideoInfoPage.
        return (VideoInfoPage) findScreenObject(VideoInfoPage.class.getSimpleName());
    }

    protected void initController(Bundle savedInstanceState, PlayerBridge playerBridge) {
        if (this.fragment.getActivity() != null && (this.fragment.getActivity() instanceof SubVideoActivity)) {
            // A new player controller is built on every call, reading the player source from the
            // given bridge.
            this.videoPlayerController = new VideoPlayerController(this.fragment);
            this.videoPlayerController.setPlaybackSource(playerBridge);
            if (this.videoPlayerController != null) {
                // Saved state is restored before deciding whether to start: a playback that
                // already completed is not initialised again.
                this.videoPlayerController.onRestoreInstanceState(savedInstanceState);
                if (!this.videoPlayerController.isCompleted()) {
                    this.videoPlayerController.initOrRestorePlayer(false);
                }
            }
        }
    }

    protected void resizeMegaView() {
        if (this.fragment.getActivity() != null && (this.fragment.getActivity() instanceof MegaActivity)) {
            MegaActivity activity = (MegaActivity) this.fragment.getActivity();
            View view = activity.getLeftMenu().getNavigationBarController().getContentLayout();
            ViewGroup.LayoutParams contentViewLayoutParams = view.getLayoutParams();
            DisplayUtils dh = DisplayUtils.getInstance(this.fragment.getActivity());
            // The content layout is reset to the plain content width. Subclasses may widen it
            // afterwards.
            contentViewLayoutParams.width = dh.getContentWidth();
            view.setLayoutParams(contentViewLayoutParams);
            view.invalidate();
        }
    }

    protected void setupPlayerSize2(View container) {
        resizeMegaView();
        // The fullscreen-screen variant skips this early layout request and makes one only after
        // sizing, further down.
        if (!(this instanceof VideoDetailFullscreenScreen)) {
            container.requestLayout();
        }
        int width = getPlayerWidth();
        DebugingUtils.d(getClass().getSimpleName(), "setupPlayerSize():width=" + width);
        int height = getPlayerHeight(width);
        DebugingUtils.d(getClass().getSimpleName(), "setupPlayerSize():height=" + height);
        View group = container.findViewById(R.id.group_video_player);
        ViewGroup.LayoutParams viewSize = group.getLayoutParams();
        viewSize.width = width;
        viewSize.height = height;
        group.setLayoutParams(viewSize);
        MegaVideoView videoView = (MegaVideoView) container.findViewById(R.id.video_player);
        int videoHeight = height;
        if (this instanceof VideoDetailFullscreenScreen) {
            // For the fullscreen-screen variant, the bar height is taken back off, so the video
            // keeps 16:9 inside the taller group. With a width of 1280 px, the group is 720 px
            // plus the bar and the video is 720 px.
            videoHeight -= this.fragment.getActivity().getResources().getDimensionPixelSize(R.dimen.video_player_controls_progress_height);
        }
        videoView.setOffsets(width, videoHeight);
        if (this instanceof VideoDetailFullscreenScreen) {
            container.requestLayout();
            videoView.invalidate();
            group.invalidate();
            container.invalidate();
            return;
        }
        videoView.invalidate();
        group.invalidate();
        container.invalidate();
    }

    protected void prepareRevolverPlayForFullscreen() {
        DebugingUtils.e("VDPController", "prepareRevolverPlayForFullscreen");
        // Nothing happens unless a player controller exists and the revolver flag is set, and a
        // missing overlay controller is only logged.
        if (this.videoPlayerController == null || !this.revolverPlayVisible) {
            DebugingUtils.e("VDPController", "videoPlayerController == null || revolverplay not visible");
            return;
        }
        OverlayController controller = this.videoPlayerController.getOverlayController();
        if (controller == null) {
            DebugingUtils.e("VDPController", " > no statusViewController -> return");
        } else {
            controller.setupFullscreenView();
        }
    }

    protected void prepareRevolverPlayForEmbedded() {
        DebugingUtils.e("VDPController", "prepareRevolverPlayForEmbedded");
        // This uses the same gate as the fullscreen setup, but it returns silently.
        if (this.videoPlayerController != null && this.revolverPlayVisible) {
            OverlayController controller = this.videoPlayerController.getOverlayController();
            if (controller != null) {
                controller.setupEmbeddedView();
            }
        }
    }

    public boolean isRevolverPlayVisible() {
        // This reports the overlay controller's own visibility, not the revolverPlayVisible flag,
        // so the two can differ.
        return this.videoPlayerController == null ? false : this.videoPlayerController.isOverlayVisible();
    }

    public void setRevolverPlayVisible(boolean revolverPlayVisible) {
        // Only the flag is stored; layout picks it up on the next configuration change or sizing
        // pass.
        this.revolverPlayVisible = revolverPlayVisible;
    }
}
