/*
 * Builds the on-screen playback controls for a video player. It inflates one of two control
 * layouts, adds itself to an anchor container and fades that container in and out. Taps, keys and
 * seek-bar drags are forwarded to a PlayerControl. A Handler drives two message kinds: 1 hides the
 * controls after a timeout, and 2 refreshes progress, time text and the play/pause icon about once
 * per second. Seek positions are kept on a 0 to 1000 scale and converted to milliseconds with the
 * current duration. Showing and hiding are suppressed while the VideoPlayerController reports an
 * active or playing ad, and show attaches nothing until setAnchorView has supplied a container.
 */
package de.renmezo.seventv.ads.progress;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.obvovan.myvideo.R;
import de.obvovan.vap.AdBreakType;
import de.renmezo.seventv.activities.SubVideoActivity;
import de.renmezo.seventv.videodetail.VideoDetailFragment;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.models.VideoPlayer;
import de.renmezo.seventv.share.ShareHelper;
import de.renmezo.seventv.ui.DisplayUtils;
import de.renmezo.seventv.user.UserManager;
import de.renmezo.seventv.views.CustomSeekBar;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

/**
 * Playback controls.
 */
public class PlaybackControlView extends FrameLayout {
	/**
	 * Media control contract extended with seekAndSync, through which every seek-bar seek passes;
	 * the boolean marks the seek as user requested.
	 */
	public interface PlayerControl extends MediaController.MediaPlayerControl {
		@Override
		boolean canPause();
		void seekAndSync(int pos, boolean userRequest);
	}

	/**
	 * Playback target; while null, key events are swallowed, toggling does nothing and the handler
	 * exits early.
	 */
	private PlayerControl mediaPlayer;
	private Context mContext;
	private ImageView playPauseButton;
	private ImageView fullscreenButton;
	/**
	 * Container the controls are added to; its alpha, not this view's visibility, decides whether
	 * taps and drags act, with a threshold of 0.1.
	 */
	private ViewGroup anchorView;
	private View controlsView;
	private ViewGroup controlsRoot;
	/**
	 * True from a show that starts the fade-in until the next hide; hide leaves it untouched while
	 * an ad runs.
	 */
	private boolean showing;
	/**
	 * True while the user drags the seek bar; periodic progress updates pause meanwhile so they
	 * don't move the thumb under the finger.
	 */
	private boolean dragging;
	private TextView currentHours;
	private TextView currentHoursSeparator;
	private TextView currentMinutes;
	private TextView currentMinutesSeparator;
	private TextView currentSeconds;
	private TextView totalHours;
	private TextView totalHoursSeparator;
	private TextView totalMinutes;
	private TextView totalMinutesSeparator;
	private TextView totalSeconds;
	/**
	 * Visible seek bar with max 1000; its progress is the playback fraction in thousandths.
	 */
	private ProgressBar mProgress;
	/**
	 * Second seek bar mirroring the main bar's progress; when it is a CustomSeekBar it also
	 * carries the midroll markers.
	 */
	private ProgressBar secondaryProgress;
	/**
	 * Duration in ms read from the player in updateProgress; 0 or less leaves the seek bar and
	 * markers unchanged.
	 */
	private int duration;
	private FullscreenCapable fullScreenToggler;

	private VideoPlayerController playerState;
	/**
	 * Auto-hide delay in milliseconds used by every ordinary show call.
	 */
	private int defaultTimeout = 3000;
	StringBuilder formatBuilder;
	Formatter formatter;
	/**
	 * A tap while the anchor is nearly transparent only reveals the controls, so an invisible
	 * button never toggles playback.
	 */
	private View.OnClickListener pauseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (anchorView.getAlpha() > 0.1f) {
				togglePlayback();
			}
			show(defaultTimeout);
		}
	};
	/**
	 * Same rule as the pause handler: a tap on faded-out controls just shows them instead of
	 * switching fullscreen.
	 */
	private View.OnClickListener fullscreenClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (anchorView.getAlpha() > 0.1f) {
				toggleFullScreen();
			}
			show(defaultTimeout);
		}
	};
	private int knownDuration = -1; // duration last shown in the total time views
	/**
	 * Position shown by updateCurrentTimeDisplay; -1 renders as 00:00 because -1 / 1000 is 0 in
	 * integer division.
	 */
	private int lastPosition = -1;
	private Handler mHandler;
	private VideoDetailFragment fragment;
	/**
	 * Routes seek bar callbacks: touch start pauses progress updates, each change mirrors and
	 * seeks, and touch end finishes the drag.
	 */
	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			onSeekProgress(progress, fromuser);
		}

		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			resetSecondaryProgressTouch();
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			onSeekStop(bar.getProgress());
		}
	};

	/**
	 * The handler is created here so show and attach can queue messages at once; the player and
	 * anchor arrive later through setMediaPlayer and setAnchorView.
	 */
	public PlaybackControlView(Context context, VideoPlayerController videoplayerController, VideoDetailFragment fragment) {
		super(context);
		mHandler = new ControlsHandler(this);
		this.fragment = fragment;
		playerState = videoplayerController;
		mContext = context;
	}

	/**
	 * Animate the visibility of the PlayerControls to a new state.
     *
     * @param visible Visibility to apply
     */
    public void animateVisibility(final boolean visible){
		// Nothing is animated when the fragment has no activity or no view, because the animation
		// needs both the activity and the list below the player.
		final FragmentActivity activity = fragment.getActivity();
		if (activity != null && fragment.getView() != null) {
			final View listView = fragment.getView().findViewById(R.id.list);

			// Posting to the UI thread means callers on any thread end up animating on the UI
			// thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					slideControls(visible, activity, listView);
				}
			});
		}
    }

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Starts as consumed, so a null player swallows every key and back/menu stay consumed
		// after hiding.
		boolean handled = true;
		if (mediaPlayer == null) {
			return handled;
		}
		int keyCode = event.getKeyCode();
		// Only the first down event of a press counts; auto-repeats and key-ups are ignored, so
		// holding a key toggles once.
		final boolean uniqueDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;
		if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
				|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
				|| keyCode == KeyEvent.KEYCODE_SPACE) {
			if (uniqueDown) {
				togglePlayback();
				show(defaultTimeout);
				if (playPauseButton != null) {
					playPauseButton.requestFocus();
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
			if (uniqueDown && !mediaPlayer.isPlaying()) {
				mediaPlayer.start();
				updatePlayPause();
				show(defaultTimeout);
			}
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
				|| keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
			if (uniqueDown && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				updatePlayPause();
				show(defaultTimeout);
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
			// Volume keys go to the default dispatch without showing the controls.
			handled = super.dispatchKeyEvent(event);
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_MENU) {
			if (uniqueDown) {
				hide();
			}
		} else {
			// Any other key reveals the controls and is then dispatched normally.
			show(defaultTimeout);
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	/**
	 * @return
	 * 		Container View to which PlayerControls are attached.
	 */
	public View getAnchorView() {
		return anchorView;
	}

    /**
     * Sets container view into which PlayerControls are attached.
     *
     * @param anchorView The Container view
     */
    public void setAnchorView(ViewGroup anchorView) {
		// Setting the anchor clears this view's own children and re-inflates the controls; the
		// anchor itself is filled later by attachToAnchor.
		this.anchorView = anchorView;

		if (this.anchorView != null) {
			removeAllViews();
		}

		rebuildControls();
	}

	/**
	 * @return
	 * 		Progress as position in video/audio timeline.
	 */
	public long getProgress() {
		// Converts thousandths back to ms with long math; for example, progress 250 and duration
		// 120000 give 30000. duration is 0 before the first updateProgress.
		return (long) mProgress.getProgress() * (long) duration / 1000;
	}

    /**
     * Hide media controls
     */
    public void hide() {
		// During an active or playing ad the controls stay as they are, so a timeout message
		// cannot hide them mid-ad.
		if(playerState != null && !playerState.getAdController().isAdActive()
				&& !playerState.getAdController().isCurrentlyPlayingAd()) {
			if (anchorView == null) {
				return;
			}

			// An IllegalArgumentException from the animation is logged, and the state still flips
			// to hidden.
			try {
				animateVisibility(false);
			} catch (IllegalArgumentException ex) {
				DebugingUtils.e(getClass().getSimpleName(), "Exception during animate(false)");
			}

			showing = false;
		}
	}

	/**
	 * Inflate PlayerControls into anchorView.
     */
    public void rebuildControls() {
		// Remove all existing playerControllers
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);

		// Old children are removed first, so only one control layout is attached to this view at a
		// time.
		removeAllViews();
		// inflateControls also rebinds the cached child views, so the fields refer to the layout
		// added here.
		addView(inflateControls(), frameParams);
	}

    /**
     * @return
     *      Whether Controls are visible.
     */
    public boolean isShowing() {
		return showing;
	}

    /**
     * @return
     *      Whether PlayerContainer is visible = Anchor alpha at least 0.1.
     */
    public boolean isVisible() {
		// Uses >= 0.1, while the tap handlers need more than 0.1 and the seek handlers bail out
		// below 0.1.
		return anchorView != null && anchorView.getAlpha() >= 0.1f;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfiguration) {
		// An orientation change may switch between the normal and fullscreen layouts, so
		// everything is rebuilt.
		refreshAll();
	}

	@Override
	protected void onAttachedToWindow() {
		// Afterwards the refresh loop removed on detach restarts, unless a drag is in progress or
		// a refresh is already queued.
		super.onAttachedToWindow();
		// resume the periodic progress updates stopped on detach
		if (!dragging && !mHandler.hasMessages(2)) {
			mHandler.sendEmptyMessage(2);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// stop the periodic progress updates while detached
		mHandler.removeMessages(2);
		super.onDetachedFromWindow();
	}

	@Override
	public void onFinishInflate() {
		// Binds only when controls were inflated already; otherwise inflateControls binds them.
		if (controlsView != null) {
			bindControls(controlsView);
		}
	}

    /**
     * Reset secondary progress.
     */
    public void onResume() {
		resetSecondaryProgress();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Any touch on this view toggles visibility and is consumed.
		if (showing) {
			hide();
		} else {
			show(defaultTimeout);
		}

		return true;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		show(defaultTimeout);
		// Returns false so the trackball event still reaches other handlers.
		return false;
	}

    /**
     * Set PlayerControls visibility
     *
     * @param controlsVisibility Visibility
     */
    public void setControlsVisibility(int controlsVisibility) {
		if (controlsRoot != null) {
			controlsRoot.setVisibility(controlsVisibility);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (playPauseButton != null) {
			playPauseButton.setEnabled(enabled);
		}
		if (fullscreenButton != null) {
			fullscreenButton.setEnabled(enabled);
		}
		if (mProgress != null) {
			mProgress.setEnabled(enabled);
		}
		// Rechecked after enabling, so media that cannot pause keeps its pause button disabled.
		updatePauseEnabled();
		super.setEnabled(enabled);
	}

    /**
     * Set PlayerControl to get track information and control playback (seeking, pausing, etc.)
     *
     * @param player The Controls playback target
     */
    public void setMediaPlayer(PlayerControl player) {
		mediaPlayer = player;
		// Refreshes the icon right away so it matches the new player's state.
		updatePlayPause();
	}

    /**
     * Set fullscreen handler. For example a fragment which handles changing to fullscreen and back.
     *
     * @param fullScreenToggler The handler which deals with changing to/from fullscreen.
     */
    public void setOnFullScreenToggler(FullscreenCapable fullScreenToggler) {
		this.fullScreenToggler = fullScreenToggler;
	}

    /**
     * Set visibility of playBackButton
     *
     * @param visibility Visibility
     */
    public void setPlayPauseBtnVisibility(int visibility) {
		if(playPauseButton != null) {
			playPauseButton.setVisibility(visibility);
		}
	}

	@Override
	public void setVisibility(int visibility) {
		// The custom seek bar is reset on every visibility change.
		resetSecondaryProgress();
		super.setVisibility(visibility);
	}

    /**
     * Set controls to be visible with default timeout
     */
    public void show() {

		show(defaultTimeout);
	}

    /**
     * Show controls for custom amount of time
     */
    public void show(int timeout) {
		// Nothing happens while an ad is active or playing, or after playback has completed.
		if (playerState != null && !playerState.getAdController().isAdActive()
				&& !playerState.getAdController().isCurrentlyPlayingAd() && !playerState.isCompleted()) {
			// The progress refresh, attach and fade-in run only on a hidden-to-shown transition;
			// repeated calls just refresh icons, layout and the timeout.
			if (!showing && anchorView != null) {
				updateProgress();

				if (playPauseButton != null) {
					playPauseButton.requestFocus();
				}

				updatePauseEnabled();

                // Add views to AnchorView on first time display
                if (anchorView.getChildCount() == 0) {
                    attachToAnchor();
                    // and hide them directly after adding
                    anchorView.setAlpha(0.0f);
                }

                // Marked as shown before the animation starts, so a quick tap in between is
                // treated as a hide.
                showing = true;

                // Animate visibility
                animateVisibility(true);
            }

			updatePlayPause();
			updateFullscreenButton();

			updateLayout();

			if (secondaryProgress != null) {
				// The marker bar follows the main bar's current progress.
				secondaryProgress.setProgress(mProgress.getProgress());
			}

			// start the periodic progress updates
			if (!mHandler.hasMessages(2)) {
				// hasMessages guards against starting a second refresh loop.
				mHandler.sendEmptyMessage(2);
			}

			// Message 1 is the auto-hide, and a new show replaces the pending one; for example,
			// show(3000) 2 s after a show moves the hide to 3 s from now. A timeout of 0 schedules
			// nothing and leaves any earlier hide pending.
			Message msg = mHandler.obtainMessage(1);// Time out

			if (timeout != 0) {
				mHandler.removeMessages(1);
				mHandler.sendMessageDelayed(msg, timeout);
			}
		}
	}


	public void resetLayout() {
		// Reinflation drops the old views, so the new layout must be re-added to the anchor
		// afterwards.
		resetSecondaryProgress();

		// inflate correct view
		rebuildControls();

		attachToAnchor();
	}

    /**
     * Update correct display of fullscreen expand-button
     */
    public void updateFullscreenButton() {
		if (controlsView == null) {
			return;
		}

		if (fullscreenButton != null && mediaPlayer != null) {
			// The icon is minimize while fullscreen and expand otherwise; nothing changes until
			// the controls, the button and the player exist.
			if (isFullScreen()) {
				fullscreenButton.setImageResource(R.drawable.minimize_icon);
			} else {
				fullscreenButton.setImageResource(R.drawable.fullscreen_btn);
			}
		}
	}

	/**
	 * Update correct display of play/pause button.
     */
    public void updatePlayPause() {
		if (controlsView == null) {
			return;
		}

		// The icon is left alone while an ad is playing.
		if ((playPauseButton != null) && (mediaPlayer != null) && !playerState.getAdController().isCurrentlyPlayingAd()) {
			if (mediaPlayer.isPlaying()) {
				playPauseButton.setImageResource(R.drawable.player_pause_btn);
			} else {
				playPauseButton.setImageResource(R.drawable.player_play_btn);
			}
		}
	}

	/**
	 *  Add playerContainer to layout of anchor view
	 */
	protected void attachToAnchor() {
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM);

		// Clearing the anchor also detaches this view if it was inside, so the parent check then
		// passes and it is re-added at the bottom; a view held by another parent is not moved.
		anchorView.removeAllViews();

		if (this.getParent() == null) {
			anchorView.addView(this, frameParams);
		}
	}

    /**
     * Animate the playerControls in or out.
     *
     * @param visible Whether the controls slide in
     * @param activity Activity hosting the controls
     * @param listView List below the player
     */
    protected void slideControls(boolean visible, final FragmentActivity activity, final View listView){
        // Tablets only fade; phones also translate the list below by the progress bar height so
        // the list follows the controls.
        if (!visible) {
            if (DisplayUtils.getInstance(mContext).isTablet()) {
                playerState.getControlsAnimator().fadeOut(activity, anchorView);
            } else {
                playerState.getControlsAnimator().fadeOutWithTranslation(activity, anchorView, listView, activity.getResources().getDimensionPixelSize(R.dimen.video_player_controls_progress_height));
            }
        } else {
            if (DisplayUtils.getInstance(mContext).isTablet()) {
                playerState.getControlsAnimator().fadeIn(activity, anchorView);
            } else {
                playerState.getControlsAnimator().fadeInWithTranslation(activity, anchorView, listView, activity.getResources().getDimensionPixelSize(R.dimen.video_player_controls_progress_height));
            }
        }
    }

    /**
     * Add the video to the history after 5 seconds of playback.
     *
     * @param position Current playback position in milliseconds
     */
    protected void addToHistory(int position) {
		// Posts when playback of main content (ad type MEDIA) reaches 5000 ms, the video is not
		// yet in the history and the user isn't inactive. It is checked on every updateProgress,
		// about once per second.
		if (position >= 5000 && !playerState.getInHistory() && playerState.getAdController().getCurrentAdType() == AdBreakType.MEDIA && !UserManager.getInstance().isInactive()) {
			UserManager.getInstance().getHistoryDelegate().postShow(new FetchListener() {
				@Override
				public void onFetchDataFinished(CommunicationEvent event) {
					// 200 and 204 count as success; other statuses are only logged.
					if(event.getStatus() == 200 || event.getStatus() == 204) {
						DebugingUtils.d(PlaybackControlView.this.getClass().getSimpleName(), "Video with id " + fragment.getScreenId() + " added to history");
					} else {
						DebugingUtils.e(PlaybackControlView.this.getClass().getSimpleName(), "Error while adding video with id " + fragment.getScreenId() + " to history");
					}
				}
			}, fragment.getScreenId());

			// The flag is set when posting, not on success, so a failed post is not retried.
			playerState.setInHistory(true);
		}
	}

    /**
     * Inflate controls into their container.
     */
    protected View inflateControls(){
		LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The layout variant depends on isFullScreen at inflation time, which is why fullscreen or
		// orientation changes reinflate.
		if(isFullScreen()) {

            controlsView = inflate.inflate(R.layout.group_custom_media_controller_fullscreen, null);

        } else {
            controlsView = inflate.inflate(R.layout.group_custom_media_controller, null);
        }

		// Binding here makes every cached field point into the new layout.
		bindControls(controlsView);
		return controlsView;
	}

    /**
     * Add MidrollMarkers to SeekBar of video
     */
    protected void updateMarkers() {
		if(secondaryProgress != null) {
			// Markers need active midrolls, a known duration and a CustomSeekBar.
			if (playerState.getAdController().isMidrollsActive() && duration > 0
					&& secondaryProgress instanceof CustomSeekBar) {
				CustomSeekBar customSeekBar = (CustomSeekBar) secondaryProgress;
				List<Long> midRollOffsets = playerState.getMetadataController().getMidrollBreakpoints();

				// make sure markers are only added once
				if (customSeekBar.getMarkerPositionsMs().isEmpty()
						&& midRollOffsets != null
						&& !midRollOffsets.isEmpty()
						&& customSeekBar.getWidth() != 0) {
					// Markers are set only while the bar has none and only once layout has given
					// it a width.
					ArrayList<Long> midRollOffsetsMs = new ArrayList<>();

					// copy the offsets
					midRollOffsetsMs.addAll(midRollOffsets);

					// The seek bar receives a fresh copy, so the metadata list is not shared with
					// it.
					customSeekBar.setMarkers(midRollOffsetsMs, duration, -1,
							getContext().getResources().getDimensionPixelSize(R.dimen.video_play_controls_midroll_marker_width),
							getContext().getResources().getDimensionPixelSize(R.dimen.video_play_controls_midroll_marker_height));
				}
			}
		}
	}

    protected void setupMetadata(TextView meta, ImageView shareBtn) {
        if (meta != null) {

            // On API 16 and later the top bar is pushed below the status bar: padding = status bar
            // height + top padding, e.g. 24 + 16 = 40 px, and the share button height grows by the
            // same amount.
            if (shareBtn != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                int padding = DisplayUtils.getInstance(mContext).getStatusBarHeight() + mContext.getResources().getDimensionPixelSize(R.dimen.video_player_controls_top_padding);

                // add paddings to views
                meta.setPadding(meta.getPaddingLeft(), padding, meta.getPaddingRight(), meta.getPaddingBottom());
                shareBtn.setPadding(shareBtn.getPaddingLeft(), padding, shareBtn.getPaddingRight(), shareBtn.getPaddingBottom());

                // set correct top bar height
				int height = padding + mContext.getResources().getDimensionPixelSize(
						R.dimen.video_player_controls_top_bar_share_height);

				shareBtn.getLayoutParams().height = height;
            }

			// Fills the title as "format - video" only when the view has no text yet.
			if (TextUtils.isEmpty(meta.getText().toString())) {
				meta.setText(fragment.getFormatTitle() + " - " + fragment.getVideoTitle());
			}
        }
    }

    /**
     * Adapt layout of playerControls.
     */
    protected void updateLayout(){
		ViewGroup groupRoot;
		int controlsHeight = mContext.getResources().getDimensionPixelSize(R.dimen.video_player_controls_height);
		// group_root exists only once a layout is inflated; until then the anchor keeps its
		// params.
		groupRoot = (ViewGroup) findViewById(R.id.group_root);

		if(groupRoot != null) {
			// The anchor must sit in a RelativeLayout, or this cast throws ClassCastException.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) anchorView.getLayoutParams();

			if (isFullScreen()) {
                // add paddings
                applyBottomBarLayout(groupRoot, layoutParams);

			} else {

                setControlsHeight(controlsHeight, groupRoot, layoutParams);

            }

			anchorView.setLayoutParams(layoutParams);
		}
	}

    protected void setControlsHeight(int controlsHeight, ViewGroup groupRoot, ViewGroup.LayoutParams layoutParams) {
        // remove paddings
        groupRoot.setPadding(groupRoot.getPaddingLeft(), groupRoot.getPaddingTop(), groupRoot.getPaddingRight(), 0);

        // Normal mode gives the anchor the fixed controls height with no bottom padding.
        layoutParams.height = controlsHeight;
    }

    protected void applyBottomBarLayout(ViewGroup groupRoot, RelativeLayout.LayoutParams layoutParams) {
        TextView meta = (TextView) findViewById(R.id.txt_video_metadata);
        ImageView shareBtn = (ImageView) findViewById(R.id.share_video_btn);
        int paddingTop = 0;
        // On tablets the bottom padding reserves room for the navigation bar on API 16 and later
        // and is 0 otherwise.
        if (DisplayUtils.getInstance(mContext).isTablet()) {
			if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.JELLY_BEAN) {
				paddingTop = DisplayUtils.getNavigationBarSize(mContext);
			}

            // add padding to given edges
            groupRoot.setPadding(groupRoot.getPaddingLeft(), groupRoot.getPaddingTop(), groupRoot.getPaddingRight(), paddingTop);
        }

        setupMetadata(meta, shareBtn);
        if (shareBtn != null) {
            shareBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Sharing needs a player; the title falls back to an empty string when there
                    // is no screen.
                    VideoPlayer vp = fragment.getVideoPlayer();
                    if (vp != null) {
                        Screen screen = fragment.getScreen();
                        String screenTitle = "";
                        if (screen != null) {
                            screenTitle = screen.getVideoTitle();
                        }

                        String clipId = Long.toString(vp.getClipId());

                        ShareHelper.share((Activity) mContext, screenTitle, clipId, false, v);
                    }
                }
            });
        }

        // In fullscreen the anchor fills its parent.
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * Disables the pause-button if the playerState is not pausable.
     */
    private void updatePauseEnabled() {
		if (mediaPlayer == null) {
			return;
		}
		try {
			// This only ever disables the button; re-enabling happens through setEnabled.
			if (playPauseButton != null && !mediaPlayer.canPause()) {
				playPauseButton.setEnabled(false);
			}
		} catch (IncompatibleClassChangeError ex) {
			// We were given an old version of the interface, that doesn't have
			// the canPause/canSeekXYZ methods. This is OK, it just means we
			// assume the media can be paused and seeked, and so we don't disable
			// the buttons.
		}
	}

    /**
     * Toggle playback. If playing => Pause, if paused => Play
     */
    private void togglePlayback() {
		if (mediaPlayer == null) {
			return;
		}

		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		} else {
			mediaPlayer.start();
		}

		// The icon is refreshed immediately rather than at the next handler tick.
		updatePlayPause();
	}

    /**
     * Toggle Fullscreen state.
     */
    @SuppressLint({"HandlerLeak", "InlinedApi"})
    private void toggleFullScreen() {
		// Acts only when hosted by a SubVideoActivity; in other contexts the fullscreen button
		// does nothing.
		if (mContext instanceof SubVideoActivity) {
			final SubVideoActivity subActivity = (SubVideoActivity) mContext;

			Configuration config = subActivity.getResources().getConfiguration();
			// Portrait means entering fullscreen: the toggler is told first, then landscape is
			// requested. Leaving fullscreen forces portrait only on phone-identified devices.
			if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {

                if (fullScreenToggler != null) {
                    fullScreenToggler.setFullScreen(true);
                }

                subActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				if (DisplayUtils.getInstance(mContext).isPhoneIdent()) {
                    subActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }

			if (DisplayUtils.getInstance(mContext).isTablet()) {
				if (fullScreenToggler != null) {
					// Above API 17 the current orientation is locked; older versions fall back to
					// landscape.
					if (Build.VERSION.SDK_INT > 17) {
                        subActivity.setRequestedOrientation(	ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                    } else {
                        // Set landscape orientation
                        subActivity.setRequestedOrientation(	ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
					fullScreenToggler.isFullScreenAllowed();
				}
			} else {
				// let the sensor decide the orientation again after 3 seconds
				new Handler() {
					@Override
					public void handleMessage(Message mesg) {
                        subActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
				}.
						sendEmptyMessageDelayed(0, 3000);
			}

			// Reinflates and refreshes at once with the current configuration.
			refreshAll();

		}
	}

    /**
     * Refresh all visible information
     */
    public void refreshAll() {
        // inflate correct view
        resetLayout();

        // resetLayout has already reinflated, so these calls refresh the new views.
        updateFullscreenButton();

        updateLayout();

        // update elapsed/remaining time
        updateTotalTimeDisplay();
        // The time texts are restored from the stored duration and position, because the new views
        // start empty.
        updateCurrentTimeDisplay();
    }

    private void onSeekProgress(int progress, boolean fromuser) {
		// Changes while the controls are nearly invisible are ignored entirely, including the
		// mirror update.
		if (anchorView.getAlpha() < 0.1f) {
			return;
		}
		if (mediaPlayer == null) {
			return;
		}

		// set secondary progress
		if (secondaryProgress != null) {
			secondaryProgress.setProgress(progress);
		}

		if (!fromuser) {
			// We're not interested in programmatically generated changes to
			// the progress bar's position.
			return;
		}
		// while casting, seeking only happens once dragging stops
		long newposition = (long) ((long) mediaPlayer.getDuration() * progress / 1000.0f);
		if (!playerState.isCasting()) {
			mediaPlayer.seekAndSync((int) newposition, true);
		}
		setCurrentTime(newposition);
	}

	private void onSeekStop(int progress) {

		// Cleared first so that updateProgress below is not skipped.
		dragging = false;
		if (mediaPlayer != null) {
			// while casting, seek once dragging stops
			long newposition = (long) ((long) mediaPlayer.getDuration() * progress / 1000.0f);
			if (playerState.isCasting()) {
				mediaPlayer.seekAndSync((int) newposition, true);
				setCurrentTime(newposition);
			}
		}
		this.updateProgress();
		this.updatePlayPause();
		// Replaces the one-hour timeout set at touch start with the normal one.
		show(defaultTimeout);

		// Once the SeekBar dragging finished we let the handler supply the progress update
		mHandler.sendEmptyMessage(2);
	}

	private void resetSecondaryProgressTouch() {
		//every touch on the seekbar must show the controls first

		if(anchorView.getAlpha() < 0.1f) {
			// A touch on faded-out controls only reveals them; dragging is not marked, so progress
			// updates continue.
			show(defaultTimeout);
			return;
		}

		// A one-hour timeout keeps the controls up for the whole drag.
		show(3600000);
		dragging = true;
		// By removing these pending progress messages we make sure
		// that a) we won't update the progress while the user adjusts
		// the seekbar and b) once the user is done dragging the thumb
		// we will post one of these messages to the queue again and
		// this ensures that there will be exactly one message queued up.
		mHandler.removeMessages(2);

	}

	private void bindControls(View v) {

		// Lookups return null when the current layout variant lacks a view, and callers guard
		// against that.
		playPauseButton = (ImageView) v.findViewById(R.id.pause);

		if (playPauseButton != null) {
			playPauseButton.requestFocus();
			playPauseButton.setOnClickListener(pauseClickListener);
		}

		fullscreenButton = (ImageView) v.findViewById(R.id.fullscreen);
		if (fullscreenButton != null) {
			fullscreenButton.requestFocus();
			fullscreenButton.setOnClickListener(fullscreenClickListener);
		}

		// Cast to SeekBar, so this view must be a SeekBar or absent.
		mProgress = (SeekBar) v.findViewById(R.id.mediacontroller_progress);

		if (mProgress != null) {
			if (mProgress instanceof SeekBar) {
				SeekBar seeker = (SeekBar) mProgress;
				seeker.setOnSeekBarChangeListener(seekListener);
			}

			// A max of 1000 means progress counts thousandths of the duration.
			mProgress.setMax(1000);

		}

		secondaryProgress = (SeekBar) v.findViewById(R.id.mediacontroller_progress_invisible);
		if(secondaryProgress != null){
			secondaryProgress.setMax(1000);
		}

		controlsRoot = (ViewGroup) v.findViewById(R.id.group_root);

		currentHours = (TextView) v.findViewById(R.id.time_current_h);
		currentMinutes = (TextView) v.findViewById(R.id.time_current_m);
		currentSeconds = (TextView) v.findViewById(R.id.time_current_s);
		totalHours = (TextView) v.findViewById(R.id.time_total_h);
		totalMinutes = (TextView) v.findViewById(R.id.time_total_m);
		totalSeconds = (TextView) v.findViewById(R.id.time_total_s);
		currentHoursSeparator = (TextView) v.findViewById(R.id.time_current_h_separator);
		currentMinutesSeparator = (TextView) v.findViewById(R.id.time_current_m_separator);
		totalHoursSeparator = (TextView) v.findViewById(R.id.time_total_h_separator);
		totalMinutesSeparator = (TextView) v.findViewById(R.id.time_total_m_separator);

		formatBuilder = new StringBuilder();
		formatter = new Formatter(formatBuilder, Locale.getDefault());

	}

    /**
     * @return
     *     Whether view is fulscreen.
     */
    private boolean isFullScreen() {
		// Phones count as fullscreen in landscape; tablets count as fullscreen while playback is
		// active, in either orientation.
		return ( DisplayUtils.getInstance(mContext).isPhoneIdent() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) || (DisplayUtils.getInstance(mContext).isTablet() && playerState.getVideoFragment().isPlaybackActive());
	}

	private void resetSecondaryProgress() {
		if (secondaryProgress instanceof CustomSeekBar) {
			((CustomSeekBar) secondaryProgress).reset();
		}
	}

	private int updateProgress() {
		if (mediaPlayer == null || dragging || playerState.getAdController().isCurrentlyPlayingAd()) {
			// Returns 0 when there is no player or a drag or ad is in progress, which makes the
			// handler wait a full second.
			return 0;
		}
		int position = mediaPlayer.getCurrentPosition();

		addToHistory(position);

		// History is still recorded while invisible, but the duration and views update only while
		// this view's alpha exceeds 0.1.
		if (this.getAlpha() > 0.1f) {
			duration = mediaPlayer.getDuration();

			if (mProgress != null) {
				updateMarkers();

				if (duration > 0) {
					// use long to avoid overflow
					long pos = 1000L * position / duration;
					// For example, 30000 ms of 120000 ms gives 250.
					mProgress.setProgress((int) pos);
				}

			}

			// update displayed time
			this.setCurrentTime(position);

			// The total time text is rewritten only when the duration changes.
			if (knownDuration != duration) {
				knownDuration = duration;
				this.setTotalTime(duration);
			}
		}

		return position;
	}

	private void updateCurrentTimeDisplay() {
		this.setCurrentTime(lastPosition);
	}

	private void updateTotalTimeDisplay() {
		this.setTotalTime(knownDuration);
	}

	private void setCurrentTime(long ms) {
		updateTimeViews(currentHours, currentHoursSeparator, currentMinutes, currentMinutesSeparator, currentSeconds,ms);
	}

	private void setTotalTime(long ms) {
        updateTimeViews(totalHours, totalHoursSeparator, totalMinutes, totalMinutesSeparator, totalSeconds,ms);
	}

	private void updateTimeViews(TextView hours, TextView hourSeparator, TextView minutes, TextView minutesSeparator, TextView seconds, long positionMilliseconds) {

		if(hours != null && hourSeparator != null && minutes != null && minutesSeparator != null && seconds != null ) {
            // For example, 3725000 ms gives 3725 s, 62 min and 1 h; minutes and seconds are taken
            // modulo 60 and padded below 10, so it shows 01:02:05.
            int secondsOfVideo = (int) (positionMilliseconds / 1000);
			int minutesOfVideo = (int) (secondsOfVideo / 60.0f);
			int hoursOfVideo = (int) (secondsOfVideo / 3600.0f);
			String secondsText = "";
			String minutesText = "";
			String hoursText = "";
			if (secondsOfVideo % 60 < 10) {
				secondsText = secondsText + "0";
			}
			if (minutesOfVideo % 60 < 10) {
				minutesText = minutesText + "0";
			}
            // Hours appear when the position or the total duration reaches one hour, so current
            // and total time share a format; a 90-minute video shows 00:05:00 at 5 minutes.
            int secondsOfVideoTotal = (int) (this.knownDuration / 1000);
            int totalVideoDuration = secondsOfVideoTotal / 3600;
            boolean set = false;
            if(hoursOfVideo > 0 || totalVideoDuration > 0) {
                set = true;
            }
			// Hours are padded only below 10; 10 or more are shown as they are.
			if ((hoursOfVideo > 0 || set) && hoursOfVideo < 10) {
				hoursText = hoursText + "0";
			}
			secondsText = secondsText + secondsOfVideo % 60;
			minutesText = minutesText + minutesOfVideo % 60;
			minutes.setText(minutesText);
			seconds.setText(secondsText);

			if(set){
				hours.setText(hoursText + hoursOfVideo);
				hours.setVisibility(TextView.VISIBLE);
				hourSeparator.setVisibility(TextView.VISIBLE);
			}else {
				hourSeparator.setVisibility(TextView.GONE);
				hours.setVisibility(TextView.GONE);
			}
		}

	}


	/**
	 * Bound to the Looper of the thread that created the view, so messages act on views from that
	 * thread.
	 */
	private static class ControlsHandler extends Handler {

		private final PlaybackControlView controller;

		ControlsHandler(PlaybackControlView controller) {
			this.controller = controller;
		}

		@Override
		public void handleMessage(Message msg) {

			PlaybackControlView con = controller;
			if (con == null) {
				return;
			}

			// A null player stops both kinds of message; the refresh loop is then not rescheduled
			// until show or reattachment sends a new one.
			if (con.mediaPlayer == null) {
				return;
			}

			int pos;

			switch (msg.what) {
			case 1:
				// controls timeout, hide the controls
				con.hide();
				break;

			case 2:

				pos = con.updateProgress();

				// The icon is refreshed only while this view is not fully transparent.
				if (con.getAlpha() > 0.0f) {
					con.updatePlayPause();
				}

				if (!con.dragging) {
					msg = obtainMessage(2);
					// Aims at the next whole second of playback: position 12345 ms gives a delay
					// of 655 ms, and a return of 0 gives 1000 ms.
					sendMessageDelayed(msg, (int) (1000.0f - pos % 1000.0f));
				}

				break;
			}

		}

	}
}
