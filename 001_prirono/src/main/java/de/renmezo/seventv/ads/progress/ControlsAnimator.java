/*
 * Shows and hides the player's controls and the system bars, and fades views in or out. After
 * registerSystemUiListener is called on a view, each system UI change goes to onSystemUiChanged.
 * It XORs the new flags with lastSystemUiVisibility, the only state kept here, to find which hide
 * flags changed. When the bars have just reappeared, it does one of three things: shows the media
 * controller for 3 s, hands the ad controller a player-ready signal, or hides the bars again after
 * 3 s. The fade methods run 700 ms alpha animations. For views other than the ad progress layout,
 * and only while playback is active, these animations also show the system UI when a fade-in
 * starts and may hide it when a fade-out ends.
 */
package de.renmezo.seventv.ads.progress;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.SubVideoActivity;
import de.renmezo.seventv.ui.AnimatorEndListener;
import de.renmezo.seventv.ui.DisplayUtils;
import de.renmezo.seventv.videodetail.VideoDetailFragment;

public class ControlsAnimator {

    private VideoPlayerController playerController;
    private VideoDetailFragment videoFragment;
    /**
     * Last flags passed to onSystemUiChanged; it starts at 0, so the first call compares against
     * "no flags set".
     */
    private int lastSystemUiVisibility;

    public ControlsAnimator(VideoPlayerController playerController, VideoDetailFragment videoFragment) {
        this.playerController = playerController;
        this.videoFragment = videoFragment;
    }

    protected void registerSystemUiListener(View view) {
        view.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                onSystemUiChanged(visibility);
            }

        });
    }

    /**
     * Reacts only when a watched hide flag changed and none of the watched flags is still set.
     * Example: the previous value had HIDE_NAVIGATION and FULLSCREEN set and the new value is 0,
     * so changedState keeps both bits and the masked current value is 0, which means the bars were
     * just revealed. The reverse change, where the bars become hidden, leaves the masked current
     * value non-zero and is ignored.
     */
    protected void onSystemUiChanged(int visibility) {
        int lastStateVisible;
        int changedState = lastSystemUiVisibility ^ visibility;
        lastSystemUiVisibility = visibility;
        // Below API 16 only the navigation flag is tested, because the fullscreen flag is an API
        // 16 constant.
        if (Build.VERSION.SDK_INT < 16) {
            changedState = changedState & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            lastStateVisible = visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else {
            changedState = changedState & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            lastStateVisible = visibility & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        // the hidden system bars have just become visible again
        if (changedState != 0 && lastStateVisible == 0) {
            final PlaybackControlView controller = playerController.getMediaController();
            final AdStateController adController = playerController.getAdController();
            // Controls are shown only when a controller exists and is anchored, no ad is playing
            // or active, and playback has not completed.
            if (controller != null && controller.getAnchorView() != null &&
                    !adController.isCurrentlyPlayingAd() && !adController.isAdActive() && !playerController.isCompleted()) {
                controller.show(3000);
            } else if (adController.isCurrentlyPlayingAd()) {
                playerController.getAdController().triggerPlayerReady(playerController.getVideoView());
            } else {
                // This covers every other case: no controller, an ad that is active but not
                // playing, or completed playback. The bars are re-hidden after a delay instead.
                scheduleControlsHide();
            }
        }
    }

    /**
     * Acts only when the host is a SubVideoActivity. The Handler is bound to the calling thread's
     * looper, so this must run on a looper thread such as the UI thread.
     */
    protected void scheduleControlsHide() {
        final FragmentActivity activity = videoFragment.getActivity();
        if (activity != null && activity instanceof SubVideoActivity) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((SubVideoActivity) activity).hideSystemUI();
                }
            }, 3000L);
        }
    }

    /**
     * ofFloat with a single value animates from the view's current alpha up to 1, so a partly
     * visible view fades in only the remaining way.
     */
    public void fadeIn(FragmentActivity activity, View view) {
        if (view != null) {
            ObjectAnimator objectAnimator = createFadeInAnimator(activity, view);
            objectAnimator.setDuration(700);
            objectAnimator.setInterpolator(new AccelerateInterpolator(0.75f));
            objectAnimator.start();
        }
    }

    /**
     * The fade and the translation start together. The translation keeps ObjectAnimator's default
     * duration and interpolator, so it can finish before the 700 ms fade does.
     */
    public void fadeInWithTranslation(FragmentActivity activity, View view, View translationTarget, int translationY) {
        if (view != null && translationTarget != null) {
            ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(translationTarget, View.TRANSLATION_Y, translationY);
            ObjectAnimator objectAnimator = createFadeInAnimator(activity, view);
            objectAnimator.setDuration(700);
            objectAnimator.setInterpolator(new AccelerateInterpolator(0.75f));
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(objectAnimator).with(translationAnimator);
            animatorSet.start();
        }
    }

    public void fadeOut(FragmentActivity activity, View view) {
        // Starts only from fully opaque: a view whose alpha is below 1, which includes one already
        // fading, is left alone.
        if (view != null && !(view.getAlpha() < 1f)) {
            ObjectAnimator objectAnimator = createFadeOutAnimator(activity, view);
            objectAnimator.setDuration(700);
            objectAnimator.setInterpolator(new DecelerateInterpolator(0.75f));
            objectAnimator.start();
        }
    }

    protected void fadeOutWithTranslation(FragmentActivity activity, View view, View translationTarget, int translationY) {
        if (view != null && translationTarget != null) {
            if (view.getAlpha() < 1f) {
                return;
            }
            // The target slides back to translationY 0, using default timing.
            ObjectAnimator objectAnimator = createFadeOutAnimator(activity, view);
            ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(translationTarget, View.TRANSLATION_Y, 0);
            AnimatorSet animatorSet = new AnimatorSet();
            if (view.getAlpha() != 0f) {
                animatorSet.play(objectAnimator).with(translationAnimator);
                animatorSet.start();
            }
        }
    }

    private ObjectAnimator createFadeInAnimator(final FragmentActivity activity, View view) {
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 1);
        // The system UI hook is skipped for the ad progress layout, and also whenever
        // isNotFullscreen is true, which means playback is not active.
        if (view.getId() != R.id.layout_ad_progress && !playerController.isNotFullscreen(activity)) {
            objectAnimator.addListener(new AnimatorEndListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    new Handler().post(new Runnable() {

                        @Override
                        public void run() {
                            ((SubVideoActivity) activity).showSystemUI();
                        }
                    });

                }
            });
        }
        return objectAnimator;
    }

    /**
     * Unlike fade-in, this animator sets an explicit start value of 1, so the view jumps to opaque
     * before fading to 0.
     */
    private ObjectAnimator createFadeOutAnimator(final FragmentActivity activity, View view) {
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 1, 0);
        if (view.getId() != R.id.layout_ad_progress && !playerController.isNotFullscreen(activity)) {
            objectAnimator.addListener(new AnimatorEndListener() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    new Handler().post(new Runnable() {

                        @Override
                        public void run() {
                            // At the end of the fade, the bars are hidden on a phone in landscape,
                            // or on a tablet while playback is active. In other cases they stay
                            // visible.
                            if ((DisplayUtils.getInstance(activity).isPhoneIdent() && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
									|| (DisplayUtils.getInstance(activity).isTablet() && videoFragment.isPlaybackActive())) {
                                ((SubVideoActivity) activity).hideSystemUI();
                            }
                        }
                    });
                }
            });
        }
        return objectAnimator;
    }

}
