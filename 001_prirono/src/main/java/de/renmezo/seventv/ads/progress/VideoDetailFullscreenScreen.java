/*
 * Lays out the video detail page's player for portrait, landscape and fullscreen, building on
 * VideoDetailController. initView sets up the page: it adds the sushi bar child fragment,
 * initialises the player controller, binds the video info and wires the share, watch-later and
 * hamburger buttons. A fullscreen toggle from the playback controls arrives through
 * toggleFullscreen or isFullScreenAllowed, which flip the fullscreen flag and call enterFullscreen
 * or exitFullscreen. Those methods rewrite RelativeLayout rules on the player views, hide or show
 * the views below the player, and switch the system UI and side menu on the hosting activity.
 * setupPlayerSize2 sizes the player for the current orientation, and the fullscreen flag decides
 * whether the landscape layout keeps its left padding.
 */
package de.renmezo.seventv.ads.progress;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MainActivity;
import de.renmezo.seventv.activities.SubVideoActivity;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.events.LifecycleEvents;
import de.renmezo.seventv.tracking.LegacyTrackingUtils;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.models.ScreenObject;
import de.renmezo.seventv.models.VideoInfoPage;
import de.renmezo.seventv.models.sushibar.SushiBar;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.screens.actionbar.ActionBarHelper;
import de.renmezo.seventv.screens.composers.AdapterFactory;
import de.renmezo.seventv.ui.DisplayUtils;
import de.renmezo.seventv.ui.FragmentHelper;
import de.renmezo.seventv.user.WatchLaterCallback;
import de.renmezo.seventv.user.WatchLaterHelper;
import de.renmezo.seventv.videodetail.VideoDetailFragment;
import de.renmezo.seventv.videodetail.VideoDetailViewBinder;
import de.renmezo.seventv.views.MegaVideoView;
import de.renmezo.seventv.webbridge.PlayerBridge;

import java.util.List;

/**
 * Screen for VDP
 * Handles on screen layout calculations for fullscreen mode.
 */
public class VideoDetailFullscreenScreen extends VideoDetailController implements FullscreenCapable, ScreenObjectProvider {

    /**
     * Anti-double-click for share button
     */
    private static float lastShareClickTime;
    /**
     * True between enterFullscreen and a completed exitFullscreen; layoutLandscapeViews reads it
     * to decide whether the player container gets a left padding.
     */
    private boolean fullscreen = false;

    /**
     * Both arguments go straight to the base controller, which holds the fragment and screen used
     * by every method here.
     */
    public VideoDetailFullscreenScreen(VideoDetailFragment fragment, Screen screen) {
        super(fragment, screen);
    }

    /**
     * Reports the screen to legacy tracking; the watch-later callback calls it after an item has
     * been added.
     */
    private static void shareScreen(Activity activity, Screen screen) {
        LegacyTrackingUtils.trackActivityScreen(activity, screen);
    }

    /**
     * Returns the flag kept by enterFullscreen, exitFullscreen and isFullScreenAllowed; it does
     * not inspect the view hierarchy.
     */
    @Override
    public boolean isFullscreen() {
        return this.fullscreen;
    }


    /**
     * On a lifecycle pause the video info is bound again; showVideoInfo returns without binding
     * when the fragment has no activity or there is no info page.
     */
    public void onEvent(LifecycleEvents.PauseEvent pauseEvent) {
        View fragView = this.fragment.getView();
        showVideoInfo(fragView);
    }

    /**
     * Toggles fullscreen and returns the resulting state, so the caller learns the new mode rather
     * than permission. Without a fragment view nothing changes and false is returned. When leaving
     * fullscreen the result is whatever exitFullscreen left in the flag, which stays true if it
     * returned early, for example when the fragment is not added.
     */
    @Override
    public boolean isFullScreenAllowed() {
        View fragView = this.fragment.getView();
        if (null == fragView) {
            return false;
        }
        if (!this.fullscreen) {
            this.fullscreen = true;
            lockLandscapeOrientation();
            enterFullscreen(fragView);
        } else {
            exitFullscreen(fragView);
        }

        return this.fullscreen;
    }

    /**
     * Pins the orientation before entering fullscreen. From portrait it sets skipLayout through
     * setFullScreen and asks for landscape, which triggers a rotation; in any other orientation it
     * tries to keep the current one.
     */
    private void lockLandscapeOrientation() {
        int currentOrientation = fragment.getActivity().getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            this.setFullScreen(true);
            fragment.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            return;
        }

        // SCREEN_ORIENTATION_LOCKED exists only from API 18, so older devices get a fixed
        // landscape request instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            fragment.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        } else {
            fragment.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

    }

    /**
     * Registers this screen as the fullscreen toggler, so the control view's fullscreen button
     * ends up in toggleFullscreen.
     */
    @Override
    public void onControllerCreated(PlaybackControlView playbackControlView) {
        playbackControlView.setOnFullScreenToggler(this);
    }

    /**
     * Order matters: the sushi bar fragment is added and the controller initialised before binding
     * the info, and everything after that depends on initController having produced a
     * videoPlayerController; without one no callback, buttons or watch-later are wired.
     */
    @Override
    public void initView(final View fragView, Bundle savedInstanceState, PlayerBridge webBridge) {
        addSushiBarFragment();
        initController(savedInstanceState, webBridge);
        showVideoInfo(fragView);

        if (videoPlayerController != null) {
            videoPlayerController.setCallback(VideoDetailFullscreenScreen.this);
            final Activity activity = fragment.getActivity();
            // Registers this controller with SubVideoActivity; if that activity already reports
            // fullscreen, for example after being recreated, the fullscreen layout is applied
            // again right away.
            if (activity != null && activity instanceof SubVideoActivity) {
                ((SubVideoActivity) activity).setVdpController(this);
                if (((SubVideoActivity) activity).isFullscreen()) {
                    enterFullscreen(fragView);
                }
            }

            ActionBarHelper.bindHamburger(activity, fragView);

            fragView.findViewById(R.id.action_share).setOnClickListener(new View.OnClickListener() {

                @SuppressWarnings("PointlessBooleanExpression")
                @Override
                public void onClick(View aView) {
                    // Debounces the share button: a click counts only when at least 1000 ms have
                    // passed since the last accepted one. The timestamp is static, so the window
                    // is shared by every instance of this screen.
                    if ((SystemClock.elapsedRealtime() - lastShareClickTime < 1000f) == false) {
                        lastShareClickTime = SystemClock.elapsedRealtime();
                        startPlayback(activity, screen, aView);
                    }
                }
            });

            // Called only when a player controller exists, like the share button wiring above.
            setupWatchLater(fragView, activity);
        }

    }


    /**
     * Sets the inherited skipLayout field; lockLandscapeOrientation calls this with true before
     * forcing landscape from portrait.
     */
    @Override
    public void setFullScreen(boolean flag) {
        this.skipLayout = flag;
    }

    /**
     * Portrait keeps the base sizing and then applies the portrait rules. Landscape derives a 16:9
     * player from the height left after the fixed bars and then applies the landscape rules.
     * Nothing happens when the fragment has no activity.
     */
    @Override
    public void setupPlayerSize2(View fragView) {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null)
            return;

        final ViewGroup container = (ViewGroup) fragView.findViewById(R.id.container_player);
        int orientation = getOrientation(activity);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            super.setupPlayerSize2(fragView);
            layoutPortraitViews(activity, container);
        } else {

            resizeMegaView();

            fragView.requestLayout();
            int viewHeight = computeAvailableHeight(fragView);
            // Width is the available height minus the progress bar, scaled to 16:9. Example: 600
            // px available and a 24 px progress bar give (600 - 24) / 9 * 16 = 1024 px.
            int playerWidth = (int) ((viewHeight - activity.getResources().getDimensionPixelSize(R.dimen.video_player_controls_progress_height)) / 9f * 16f);
            // Receives the full available height; layoutPlayerSize subtracts the progress bar
            // height again, so the player height matches the height used for the width above.
            layoutPlayerSize(fragView, container, viewHeight, playerWidth);
            layoutLandscapeViews(activity, container);
        }
    }

    /**
     * Stopp jeden Player
     */
    public void pausePlayback() {
        // Only the controller's video view is stopped; when the controller or its view is missing,
        // nothing happens.
        if (videoPlayerController != null) {

            if (videoPlayerController.getVideoView() != null) {
                videoPlayerController.getVideoView().stopPlayback();
            }
        }
    }

    /**
     * Height of a 16:9 player for the given width plus the controls progress bar. Example: 1080 px
     * wide gives (int) 607.5 = 607, plus a 24 px bar is 631. Returns 0 when the fragment has no
     * activity.
     */
    @Override
    protected int getPlayerHeight(int screenWidth) {
        if (fragment.getActivity() != null)
            return (int) (((float) screenWidth) / 16f * 9f) + fragment.getActivity().getResources().getDimensionPixelSize(R.dimen.video_player_controls_progress_height);
        else
            return 0;
    }

    /**
     * Content height minus action bar, sushi bar and format info heights. Example: content 1000,
     * action bar 56.5 gives 943, sushi bar 48.5 gives 894, format info 40 gives 854. Returns 0
     * without an activity.
     */
    private int computeAvailableHeight(View fragView) {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null)
            return 0;
        // each subtraction is truncated to whole pixels
        return (int) ((int) ((int) (DisplayUtils.getInstance(activity).getContentHeight()
                - activity.getResources().getDimension(R.dimen.action_bar_height))
                - activity.getResources().getDimension(R.dimen.vdp_sushi_bar_height))
                - activity.getResources().getDimension(R.dimen.vdp_format_info_height));
    }

    /**
     * Looks the sushi bar up among the screen objects by its simple class name; the cast assumes
     * the object stored under that name is a SushiBar.
     */
    private SushiBar getSushiBar() {
        return (SushiBar) findScreenObject(SushiBar.class.getSimpleName());
    }

    /**
     * Mirror of showSubViews: the same four views are set to GONE so that only the player remains
     * in fullscreen.
     */
    private void hideInfoViews(View fragView) {
        fragView.findViewById(R.id.container_sushi_bar).setVisibility(View.GONE);
        fragView.findViewById(R.id.group_video_info_ref).setVisibility(View.GONE);
        fragView.findViewById(R.id.group_video_info).setVisibility(View.GONE);
        fragView.findViewById(R.id.vdp_action_bar).setVisibility(View.GONE);
    }

    private void showVideoInfo(View fragView) {
        VideoInfoPage videoInfoPage = getVideoInfoPage();
        FragmentActivity activity = fragment.getActivity();
        if (activity == null || videoInfoPage == null) return;
        // The static flag is set before bind, so every bind from this screen, and any later reader
        // of that shared flag, runs with info animations off.
        VideoDetailViewBinder.infoAnimationDisabled = true;
        VideoDetailViewBinder.bind(activity, fragView, screen, videoInfoPage);
    }

    /**
     * Composes the sushi bar model into a fragment and adds it as a child into
     * container_sushi_bar. It does nothing when there is no sushi bar, no activity, or the factory
     * yields no fragment.
     */
    private void addSushiBarFragment() {
        SushiBar sushiBar = getSushiBar();
        if (sushiBar == null) return;
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) return;
        BaseScreenModelFragment sushibarFragment = AdapterFactory.getInstance(activity.getBaseContext())
                .composeObject(sushiBar, this.fragment.getScreen(), false);
        if (sushibarFragment != null) {
            FragmentHelper.addChildFragment(fragment, sushibarFragment, sushibarFragment.getFragmentTag(), R.id.container_sushi_bar);
        }
    }

    /**
     * With no activity nothing is wired. For personalised users the button adds the current screen
     * id to watch later, and a successful add is reported to tracking; other users see the button
     * removed.
     */
    private void setupWatchLater(View fragView, final Activity activity) {

        if (activity != null) {

            if (((MegaApplication) activity.getApplication()).isPersonalised()) {

                final WatchLaterCallback watchLaterCallback = new WatchLaterCallback() {
                    @Override
                    public void onAdded() {
                        shareScreen(activity, screen);
                    }
                };

                fragView.findViewById(R.id.action_watch_later).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The screen is read when the click happens, and a null screen makes the
                        // click a no-op.
                        if (VideoDetailFullscreenScreen.this.screen != null)
                            WatchLaterHelper.addToWatchLater(fragment.getActivity(), VideoDetailFullscreenScreen.this.screen.getId(), watchLaterCallback);
                    }
                });

            } else {
                fragView.findViewById(R.id.action_watch_later).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Gives the player group and the video view the same explicit size. Their height is the
     * available height minus the progress bar; for 600 px and a 24 px bar, the height is 576 px.
     */
    private void layoutPlayerSize(View fragView, ViewGroup container, int viewHeight, int playerWidth) {
        View groupVideoPlayer = fragView.findViewById(R.id.group_video_player);
        MegaVideoView videoPlayer = (MegaVideoView) fragView.findViewById(R.id.video_player);
        ViewGroup.LayoutParams layoutParams_gvp = groupVideoPlayer.getLayoutParams();
        ViewGroup.LayoutParams layoutParams_vp = videoPlayer.getLayoutParams();

        int availableHeight = viewHeight - fragment.getActivity().getResources().getDimensionPixelSize(R.dimen.video_player_controls_progress_height);
        layoutParams_gvp.width = playerWidth;
        layoutParams_gvp.height = availableHeight;

        layoutParams_vp.width = playerWidth;
        layoutParams_vp.height = availableHeight;

        groupVideoPlayer.setLayoutParams(layoutParams_gvp);
        videoPlayer.setLayoutParams(layoutParams_vp);
        fragView.invalidate();
        groupVideoPlayer.invalidate();
        videoPlayer.invalidate();

    }

    /**
     * Puts the info panel to the right of the player and the controls and ad progress to its left.
     * addRule with 0 removes a rule, so the portrait BELOW rule is cleared here.
     */
    private void layoutLandscapeViews(Activity activity, ViewGroup container) {
        View groupVideoPlayer = container.findViewById(R.id.group_video_player);
        View groupVideoInfo = container.findViewById(R.id.group_video_info);
        View containerControls = container.findViewById(R.id.container_controls);
        View groupControls = container.findViewById(R.id.group_controls);
        View layoutAdProgress = container.findViewById(R.id.layout_ad_progress);
        View progress = container.findViewById(R.id.mediacontroller_progress);
        View videoPlayer = container.findViewById(R.id.video_player);
        RelativeLayout.LayoutParams layoutParams;
        if (groupVideoInfo != null) {
            layoutParams = (RelativeLayout.LayoutParams) groupVideoInfo.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, 0);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, groupVideoPlayer.getId());
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.setMargins(0, 0, 0, 0);
            groupVideoInfo.setLayoutParams(layoutParams);

            groupVideoInfo.setPadding(groupVideoInfo.getPaddingLeft(), 0, groupVideoInfo.getPaddingRight(), groupVideoInfo.getPaddingBottom());
        }

        if (containerControls != null) {
            layoutParams = (RelativeLayout.LayoutParams) containerControls.getLayoutParams();
            // The controls are anchored left of the info panel; this reads groupVideoInfo's id
            // even though the block above checked that view for null.
            layoutParams.addRule(RelativeLayout.LEFT_OF, groupVideoInfo.getId());
            containerControls.setLayoutParams(layoutParams);
        }

        if (groupControls != null) {
            layoutParams = (RelativeLayout.LayoutParams) groupControls.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            groupControls.setLayoutParams(layoutParams);
        }


        // The ad progress row gets landscape paddings and is anchored left of the info panel,
        // matching the controls.
        if (layoutAdProgress != null) {
            Resources resources = activity.getResources();
            layoutAdProgress.setPadding(0,
                    resources.getDimensionPixelSize(R.dimen.video_player_ad_progress_margin_top),
                    0,
                    resources.getDimensionPixelSize(R.dimen.video_player_ad_progress_margin_bottom_land)
            );
            layoutParams = (RelativeLayout.LayoutParams) layoutAdProgress.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM);
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.group_video_info);
            layoutAdProgress.setLayoutParams(layoutParams);
        }

        if (progress != null) {
            progress.setPadding(0, 0, 0, 0);
        }

        // The left inset is kept only outside fullscreen; exitFullscreen clears the flag before
        // its relayout so that this padding comes back.
        if (container != null && this.fullscreen == false) {
            container.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.video_player_land_left_padding),
                    0,
                    0,
                    0);
        }

        // The player is centred and kept above the ad progress row, the same rules the portrait
        // layout applies.
        if (videoPlayer != null) {
            layoutParams = (RelativeLayout.LayoutParams) videoPlayer.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.layout_ad_progress);
            videoPlayer.setLayoutParams(layoutParams);
            videoPlayer.invalidate();
        }
    }

    /**
     * Reverses layoutLandscapeViews: the landscape RIGHT_OF, ALIGN_PARENT_RIGHT and LEFT_OF rules
     * are removed, and the info panel is placed below the player with a top margin equal to the
     * progress bar height.
     */
    private void layoutPortraitViews(Activity activity, ViewGroup group) {
        View containerControls = group.findViewById(R.id.container_controls);
        View layoutAdProgress = group.findViewById(R.id.layout_ad_progress);
        View groupControls = group.findViewById(R.id.group_controls);
        View progress = group.findViewById(R.id.mediacontroller_progress);
        View videoPlayer = group.findViewById(R.id.video_player);
        View groupInfo = group.findViewById(R.id.group_video_info);

        RelativeLayout.LayoutParams layoutParams;

        if (groupInfo != null) {
            layoutParams = (RelativeLayout.LayoutParams) groupInfo.getLayoutParams();
            layoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.group_video_player);
            // Truncates the dimension to whole pixels for the top margin, leaving room for the
            // progress bar that sits between the player and the info panel.
            Integer px = (int) activity.getResources().getDimension(R.dimen.video_player_controls_progress_height);
            layoutParams.setMargins(0, px, 0, 0);

            groupInfo.setLayoutParams(layoutParams);
            groupInfo.setPadding(groupInfo.getPaddingLeft(), activity.getResources().getDimensionPixelSize(R.dimen.video_player_info_port_padding_top),
                    groupInfo.getPaddingRight(), groupInfo.getPaddingBottom());
        }

        if (containerControls != null) {
            layoutParams = (RelativeLayout.LayoutParams) containerControls.getLayoutParams();
            layoutParams.addRule(RelativeLayout.LEFT_OF, 0);
            containerControls.setLayoutParams(layoutParams);
        }

        if (groupControls != null) {
            layoutParams = (RelativeLayout.LayoutParams) groupControls.getLayoutParams();
            // The controls get a bottom margin in portrait, while landscape sets all margins to
            // zero.
            layoutParams.setMargins(0, 0, 0, activity.getResources().getDimensionPixelSize(R.dimen.video_player_controls_margin_bottom));
            groupControls.setLayoutParams(layoutParams);
        }

        // Portrait uses horizontal insets on the ad progress row and on the progress bar, plus a
        // portrait-specific bottom padding.
        if (layoutAdProgress != null) {
            layoutAdProgress.setPadding(
                    activity.getResources().getDimensionPixelSize(R.dimen.video_player_ad_progress_padding_left),
                    activity.getResources().getDimensionPixelSize(R.dimen.video_player_ad_progress_margin_top),
                    activity.getResources().getDimensionPixelSize(R.dimen.video_player_ad_progress_padding_right),
                    activity.getResources().getDimensionPixelSize(R.dimen.video_player_ad_progress_margin_bottom_port)
            );
        }

        if (progress != null) {
            progress.setPadding(
                    activity.getResources().getDimensionPixelSize(R.dimen.video_player_ad_progress_padding_left),
                    0,
                    activity.getResources().getDimensionPixelSize(R.dimen.video_player_ad_progress_padding_right),
                    0);
        }

        // Clears the left padding that layoutLandscapeViews may have put on the container.
        if (group != null) {
            group.setPadding(0, 0, 0, 0);
        }

        if (videoPlayer != null) {
            layoutParams = (RelativeLayout.LayoutParams) videoPlayer.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.layout_ad_progress);
            videoPlayer.setLayoutParams(layoutParams);
            videoPlayer.invalidate();
        }

    }

    /**
     * Mirror of hideInfoViews: the same four views become visible again when fullscreen ends.
     */
    private void showSubViews(View fragView) {
        fragView.findViewById(R.id.container_sushi_bar).setVisibility(View.VISIBLE);
        fragView.findViewById(R.id.group_video_info_ref).setVisibility(View.VISIBLE);
        fragView.findViewById(R.id.group_video_info).setVisibility(View.VISIBLE);
        fragView.findViewById(R.id.vdp_action_bar).setVisibility(View.VISIBLE);
    }

    /**
     * Leaves fullscreen mode and restores the embedded player layout.
     */
    public void exitFullscreen(View fragView) {
        // A missing view is looked up from the fragment. The method stops without changes if there
        // is no view, or if the fragment is not attached.
        if (this.fragment == null)
            return;
        if (fragView == null) {
            fragView = fragment.getView();
            if (fragView == null)
                return;
        }
        if (!fragment.isAdded())
            return;

        // The flag is cleared before the relayout below, because setupPlayerSize2 reaches
        // layoutLandscapeViews, which reads it.
        this.fullscreen = false;

        // The cast requires the host to be a SubVideoActivity; a null activity stops the method
        // after the flag has already been cleared.
        SubVideoActivity activity = (SubVideoActivity) fragment.getActivity();
        if (activity == null)
            return;

        activity.getLeftMenu().getNavigationBarController().setEnabled(true); // Linkes Menue wieder einschalten

        activity.restoreLayout();

        activity.showSystemUI();


        showSubViews(fragView); // Sichtbar schalten der Views unterhalb des Video-Players

        // The root page regains its bottom padding, which enterFullscreen set to zero.
        View rootLayout = fragView.findViewById(R.id.root_video_detail_page);
        if (rootLayout != null) {
            rootLayout.setPadding(0, 0, 0, (int) activity.getResources().getDimension(R.dimen.vdp_padding_8));
        }

        View container = fragView.findViewById(R.id.container_player);
        RelativeLayout.LayoutParams params;

        View groupVideoPlayer = fragView.findViewById(R.id.group_video_player);
        View videoPlayer = fragView.findViewById(R.id.video_player);

        View txtAdBanner = fragView.findViewById(R.id.txt_ad_banner);

        // Set layout for controls back to bottom of video
        View containerControls = fragView.findViewById(R.id.container_controls);
        // Reverses enterFullscreen: the controls drop ALIGN_PARENT_BOTTOM and sit below the player
        // group again.
        RelativeLayout.LayoutParams containerControlsLayout = (RelativeLayout.LayoutParams) containerControls.getLayoutParams();
        containerControlsLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        containerControlsLayout.addRule(RelativeLayout.BELOW, R.id.group_video_player);
        containerControls.setLayoutParams(containerControlsLayout);
        // -------------------------------------------------------------------------------------------------

        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        // Height 0 together with ALIGN_PARENT_TOP and ABOVE the sushi bar makes RelativeLayout
        // stretch the container from below the action bar down to the sushi bar.
        params.topMargin = (int) activity.getResources().getDimension(R.dimen.action_bar_height);
        params.addRule(RelativeLayout.ABOVE, R.id.container_sushi_bar);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        container.setLayoutParams(params);

        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        groupVideoPlayer.setLayoutParams(params);
        groupVideoPlayer.setBackgroundResource(android.R.color.transparent);

        // Fresh params replace the fullscreen ones. Height 0 with CENTER_IN_PARENT and ABOVE the
        // ad progress row lets the player fill the space above that row.
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.addRule(RelativeLayout.ABOVE, R.id.layout_ad_progress);
        videoPlayer.setLayoutParams(params);
        videoPlayer.invalidate();

        // Resets the ad banner text to equal padding, removing the navigation bar inset added in
        // fullscreen.
        int txt_ad_banner_padding = activity.getResources().getDimensionPixelSize(R.dimen.video_player_ad_txt_padding);
        txtAdBanner.setPadding(
                txt_ad_banner_padding,
                txt_ad_banner_padding,
                txt_ad_banner_padding,
                txt_ad_banner_padding
        );

        // Recomputes the player size and the orientation-specific rules on top of the params set
        // above.
        setupPlayerSize2(fragView);

        // The orientation lock from lockLandscapeOrientation is released to sensor control one
        // second after leaving fullscreen; the callback re-checks the fragment and its activity,
        // since either may be gone by then.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (fragment != null) {
                    FragmentActivity activity = fragment.getActivity();
                    if (activity != null)
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        }.sendEmptyMessageDelayed(0, 1000);

        prepareRevolverPlayForEmbedded();

    }

    /**
     * Fullscreen-Modus einschalten
     */
    public void enterFullscreen(View fragView) {
        // Unlike exitFullscreen, there are no guards: the activity and the looked-up views are
        // used without null checks, and the activity must cast to SubVideoActivity here and to
        // MainActivity below.
        this.fullscreen = true;
        SubVideoActivity activity = (SubVideoActivity) fragment.getActivity();
        activity.clearPadding();


        activity.hideSystemUI();

        // Deaktivieren des Off-Canvas Menues in SubVideoActivity im FullScreen-Modus
        ((MainActivity) fragment.getActivity()).getLeftMenu().getNavigationBarController().setEnabled(false);

        hideInfoViews(fragView); // Unsichtbar schalten der Views unterhalb des Video-Players

        View rootLayout = fragView.findViewById(R.id.root_video_detail_page);
        // Removes the root bottom padding so the player can reach the screen edge; exitFullscreen
        // restores it.
        rootLayout.setPadding(0, 0, 0, 0);

        // Set layout for controls on the bottom of video
        View containerControls = fragView.findViewById(R.id.container_controls);
        // The controls are pinned to the parent bottom and their BELOW rule is removed, so they
        // overlay the bottom of the full-size player.
        RelativeLayout.LayoutParams containerControlsLayout = (RelativeLayout.LayoutParams) containerControls.getLayoutParams();
        containerControlsLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        containerControlsLayout.addRule(RelativeLayout.BELOW, 0);
        containerControls.setLayoutParams(containerControlsLayout);
        // ----------------------------------------------------------------------------------------------------


        View container = fragView.findViewById(R.id.container_player);
        // New LayoutParams objects carry no earlier rules, so the container loses its action bar
        // margin and its ABOVE-sushi-bar rule and fills the parent.
        RelativeLayout.LayoutParams params;
        View groupVideoPlayer = fragView.findViewById(R.id.group_video_player);

        MegaVideoView videoPlayer = (MegaVideoView) fragView.findViewById(R.id.video_player);
        View txtAdBanner = fragView.findViewById(R.id.txt_ad_banner);
        // Passes MATCH_PARENT for both offsets so the video view is sized to fill its parent.
        videoPlayer.setOffsets( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);


        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.topMargin = 0;
        container.setLayoutParams(params);
        container.setPadding(0, 0, 0, 0);

        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        groupVideoPlayer.setLayoutParams(params);
        // The player group gets its fullscreen background from the layout helper; exitFullscreen
        // resets it to transparent.
        layoutHelper.styleBackground(groupVideoPlayer);
        groupVideoPlayer.invalidate();

        // The video view fills the group and is only centred; the ABOVE rule for the ad progress
        // row used in the embedded layout is left out.
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoPlayer.setLayoutParams(params);
        videoPlayer.invalidate();


        // The ad banner's bottom padding adds the navigation bar height, which keeps the text
        // above the navigation bar once the system UI is hidden.
        int txt_ad_banner_padding = activity.getResources().getDimensionPixelSize(R.dimen.video_player_ad_txt_padding);
        txtAdBanner.setPadding(
                txt_ad_banner_padding,
                txt_ad_banner_padding,
                txt_ad_banner_padding,
                txt_ad_banner_padding + getBottomInset(activity)
        );
        // Asks the activity root to lay out again so the new params take effect together.
        activity.findViewById(R.id.act_root).requestLayout();

        // Unlike exitFullscreen, this does not call setupPlayerSize2; the match-parent params set
        // above determine the player size.
        prepareRevolverPlayForFullscreen();
    }

    /**
     * Below API 16 the inset is 0; otherwise it is the navigation bar size reported by
     * DisplayUtils.
     */
    protected int getBottomInset(SubVideoActivity activity) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? 0 : DisplayUtils.getNavigationBarSize(activity);
    }

    /**
     * Exposes the sushi bar's own screen objects and returns null, not an empty list, when the
     * screen has no sushi bar.
     */
    @Override
    public List<ScreenObject> getScreenObjects() {
        SushiBar sushiBar = getSushiBar();
        if (sushiBar == null) return null;
        return sushiBar.getScreenObjects();
    }

    /**
     * Entry point for the control view's fullscreen button; the toggled state returned by
     * isFullScreenAllowed is discarded here.
     */
    @Override
    public void toggleFullscreen() {
        this.isFullScreenAllowed();
    }


}
