/*
 * Drives the overlay on top of the video player. It shows a loading spinner, a play button, error
 * messages, and a "revolver play" panel that counts down and then opens a recommended video.
 * applyState turns a numeric state into child-view visibilities and, for state 2, builds the
 * revolver panel and its countdown. The error methods map player failures to state 3 or 4 and fill
 * in the message text. host is fetched from the fragment's presenter inside applyState, so that
 * method must run before anything that reads host, such as refreshLayout or setRecommendations.
 * The remaining countdown time is carried across pause/resume and across saved instance state.
 */
package de.renmezo.seventv.ads.progress;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.selsavik.androidstdlib.utils.StringUtils;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.activities.MegaBaseActivity;
import de.renmezo.seventv.activities.SubVideoActivity;
import de.renmezo.seventv.videodetail.VideoDetailFragment;
import de.renmezo.seventv.models.ScreenObject;
import de.renmezo.seventv.models.videoitem.VideoItem;
import de.renmezo.seventv.ui.DisplayUtils;
import de.renmezo.seventv.ui.ImageLoader;

import java.util.List;
import java.util.Locale;

/**
 * Holds the view references and countdown state for one VideoDetailFragment. The revolver views
 * are looked up again each time state 2 is applied.
 */
public class OverlayController
{
    // Controls Revolver Play UI and Placeholder for Video Player

    private TextView videoTitleText;
    private TextView publishingDateText;
    private TextView formatLabel;
    private ImageView teaserImage;
    private TextView nextVideoText;

    private ImageView replayButton;
    private View separatorView;
    private TextView countDownLabel;
    private TextView startStopButton;
    private ImageView fullscreenButton;
    private View teaserGroup;
    private View teaserContainer;
    private View countdownGroup;
    private View highlightView;
    private View replayNoRecommendationButton;

    private View revolverPlayGroup;
    private View revolverReplayGroup;
    private String countdownStartText;
    private String countdownStopText;

    private VideoItem revolverVideoItem;
    private CountDownTimer countDownTimer;
    /**
     * Milliseconds left on the revolver countdown. initRevolverPlay overwrites the initial value
     * with 11100, onTick keeps it current, and launching, replaying or having no recommendations
     * sets it to 0.
     */
    private long remainingRevolverTime = 10000;

    /**
     * Supplies restartPlayer and the video fragment whose activity is used for display metrics.
     */
    private VideoPlayerController parent;
    /**
     * Assigned only in applyState from fragment.getPresenter(). It stays null until applyState has
     * run with a non-null presenter.
     */
    private VideoDetailController host;
    private VideoDetailFragment fragment;

    /**
     * Set only by bindPlaceholderView; setPlaceholderVisibility dereferences it, so
     * bindPlaceholderView must come first.
     */
    private View placeholderView;
    /**
     * Last state passed to applyState while a presenter existed. onPause and onResume act only
     * when it is 2.
     */
    private int currentState = 0;

    /**
     * Tells whether the countdown should be running. stopCountDown(false) from onPause leaves it
     * true, so onResume knows to restart the timer; a manual stop or finishing the countdown
     * clears it.
     */
    private boolean countDownRunning = false;

    public OverlayController(VideoPlayerController parent, VideoDetailFragment fragment) {
        this.parent = parent;
        this.fragment = fragment;
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Uses the same key string as saveState. Bundle.getLong returns 0 when the key is absent,
        // and with 0 the time check in onResume keeps the countdown from restarting.
        remainingRevolverTime = savedInstanceState.getLong("Key remaining revolver time");
    }

    public void saveState(Bundle state) {
        state.putLong("Key remaining revolver time", remainingRevolverTime);
    }

    /**
     * Looks the placeholder up from the fragment's current root view on every call, so it yields
     * null before the fragment's view exists or after it is destroyed.
     */
    protected View findPlaceholderView()
    {
        View view = fragment.getView();
        if (view != null)
        {
            return view.findViewById(R.id.video_placeholder_view);
        }
        else
        {
            return null;
        }
    }

    /**
     * Stores the inner video_placeholder child of the given view; this is a different view id from
     * the one findPlaceholderView returns.
     */
    public void bindPlaceholderView(View placeholderview) {
        placeholderView = placeholderview.findViewById(R.id.video_placeholder);
    }

    /**
     * Notifies the hosting MegaBaseActivity via showFragment.
     */
    protected void notifyBaseActivity()
    {
        // Only a MegaBaseActivity host is notified, with fragment code 6 and no arguments; other
        // activities are ignored.
        if (fragment.getActivity() != null && fragment.getActivity() instanceof MegaBaseActivity)
        {
            ((MegaBaseActivity) fragment.getActivity()).showFragment(6, null);
        }
    }

    // Do all the magic here to show the current player state on the UI.
    protected void applyState(int uiState)
    {
        // Nothing changes if the fragment has no view yet. If the presenter is null, the views are
        // looked up but neither currentState nor any visibility is updated.
        View view = findPlaceholderView();
        if (view != null) {
            View spinner = view.findViewById(R.id.placeholder_loading);
            View playBtn = view.findViewById(R.id.btn_placeholder_play);
            View textView = view.findViewById(R.id.txt_message);
            View videoPlaceholder = view.findViewById(R.id.group_placeholder_main);

            // These three are stored in fields because initRevolverPlay, showNoRecommendations and
            // showRecommendation use them after this method returns.
            revolverPlayGroup = view.findViewById(R.id.group_revolver_play);
            revolverReplayGroup = view.findViewById(R.id.group_revolver_replay_only);
            fullscreenButton = (ImageView) view.findViewById(R.id.btn_revolver_fullscreen);

            host = fragment.getPresenter();
            if (host != null) {
                currentState = uiState;
                // Revolver play is reported hidden for every state first; only case 2 switches it
                // back on, through initRevolverPlay.
                host.setRevolverPlayVisible(false);

                switch (uiState) {
                    // Loading: the spinner over the main placeholder; all revolver views,
                    // including the fullscreen button, are hidden.
                    case 0:
                        spinner.setVisibility(View.VISIBLE);
                        playBtn.setVisibility(View.GONE);
                        textView.setVisibility(View.GONE);
                        videoPlaceholder.setVisibility(View.VISIBLE);

                        revolverPlayGroup.setVisibility(View.GONE);
                        revolverReplayGroup.setVisibility(View.GONE);
                        fullscreenButton.setVisibility(View.GONE);
                        break;

                    // Play button only. The main placeholder and the fullscreen button keep
                    // whatever visibility they already had, and the button's click handler is
                    // attached again.
                    case 1:
                        spinner.setVisibility(View.GONE);
                        playBtn.setVisibility(View.VISIBLE);
                        textView.setVisibility(View.GONE);

                        revolverPlayGroup.setVisibility(View.GONE);
                        revolverReplayGroup.setVisibility(View.GONE);

                        bindPlayButton();
                        break;

                    // The main placeholder is hidden and the revolver panel shown. Its child views
                    // and listeners are then set up from the same root view.
                    case 2:
                        videoPlaceholder.setVisibility(View.GONE);
                        spinner.setVisibility(View.GONE);
                        playBtn.setVisibility(View.GONE);
                        textView.setVisibility(View.GONE);

                        revolverPlayGroup.setVisibility(View.VISIBLE);
                        revolverReplayGroup.setVisibility(View.GONE);

                        initRevolverPlay(view);
                        break;

                    // Message without a play button, used for geo/DRM blocks and I/O errors.
                    case 3:
                        spinner.setVisibility(View.GONE);
                        playBtn.setVisibility(View.GONE);
                        textView.setVisibility(View.VISIBLE);
                        videoPlaceholder.setVisibility(View.VISIBLE);

                        revolverPlayGroup.setVisibility(View.GONE);
                        revolverReplayGroup.setVisibility(View.GONE);
                        break;

                    // Message together with a play button, used for general, network and the other
                    // player errors.
                    case 4:
                        spinner.setVisibility(View.GONE);
                        playBtn.setVisibility(View.VISIBLE);
                        textView.setVisibility(View.VISIBLE);
                        videoPlaceholder.setVisibility(View.VISIBLE);

                        revolverPlayGroup.setVisibility(View.GONE);
                        revolverReplayGroup.setVisibility(View.GONE);
                        break;
                }
            }
        }
    }

    /**
     * A non-null countDownTimer means a countdown is active, so the button click stops it;
     * otherwise a new countdown starts from remainingRevolverTime.
     */
    public void toggleCountDown() {
        if (countDownTimer != null) {
            stopCountDown(true);
        } else {
            startCountDown();
        }
    }

    /**
     * Requires countDownTimer to be non-null; both callers check this. The manually flag decides
     * whether countDownRunning is cleared, and onResume depends on that difference.
     */
    private void stopCountDown(boolean manually) {
        countDownTimer.cancel();
        countDownTimer = null;
        if (manually) {
            countDownRunning = false;
        }
        startStopButton.setText(countdownStartText);
        startStopButton.setSelected(false);
    }

    /**
     * Builds a fresh timer from whatever time is left, so a resumed or toggled countdown continues
     * instead of starting over. Example: stopped at 6400 ms, the new timer runs for 6400 ms.
     */
    private void startCountDown() {
        startStopButton.setText(countdownStopText);
        startStopButton.setSelected(true);
        countDownTimer = new CountDownTimer(remainingRevolverTime, 1000L) {

            @Override
            public void onTick(long millisUntilFinished) {
                // shows the remaining seconds minus one, padded to two digits
                int roundTimeLeft  = (int) (millisUntilFinished / 1000L) - 1;
                String readableTime = "";
                if (roundTimeLeft < 10) {
                    readableTime = readableTime + "0";
                }
                readableTime += roundTimeLeft;
                countDownLabel.setText(readableTime);
                // The time is stored on each tick so that saveState, onPause and a later restart
                // see the current remaining time.
                remainingRevolverTime = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                // Opens the chosen video when the time runs out and then clears the countdown
                // state, so onResume will not restart it.
                launchSelectedVideo();
                remainingRevolverTime = 0;
                countDownRunning = false;
            }
        };
        countDownTimer.start();
        countDownRunning = true;

    }

    private void bindPlayButton() {

        // Depends on findPlaceholderView returning a view; applyState only reaches this case when
        // it did.
        findPlaceholderView().findViewById(R.id.btn_placeholder_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play button leaves the overlay by restarting the player instead of opening
                // the recommendation.
                finishRevolverPlay();
            }
        });
    }

    /**
     * Called for state 2 with the placeholder root. It gathers every revolver child view into
     * fields, attaches the click handlers, applies the fullscreen or embedded layout, and resets
     * the countdown to 11100 ms.
     */
    private void initRevolverPlay(View revolverPlayView) {
        DebugingUtils.e("Revolver", "initRevolverPlay");
        host.setRevolverPlayVisible(true);
        // With 11100 ms, the first tick shows 11 - 1 = 10.
        remainingRevolverTime = 11100;

        View container = revolverPlayView.findViewById(R.id.container_revolver_play);
        applyWindowPadding(container);

        View arrowDown = revolverPlayView.findViewById(R.id.arrow_down);
        if (arrowDown != null) {
            arrowDown.setVisibility(View.INVISIBLE);
        }

        countDownLabel = (TextView) revolverPlayView.findViewById(R.id.countDownTimeLabel);
        startStopButton = (TextView) revolverPlayView.findViewById(R.id.btn_startStop);

        Context ctx = revolverPlayView.getContext();
        countdownStartText = ctx.getResources().getString(R.string.revolver_countdown_start);
        countdownStopText = ctx.getResources().getString(R.string.revolver_countdown_stop);

        teaserGroup = revolverPlayView.findViewById(R.id.group_teaser);
        teaserContainer = revolverPlayView.findViewById(R.id.container_teaser);
        teaserImage = (ImageView) revolverPlayView.findViewById(R.id.img_teaser);
        nextVideoText = (TextView) revolverPlayView.findViewById(R.id.txt_next_video);
        videoTitleText = (TextView) revolverPlayView.findViewById(R.id.txt_video_title);
        publishingDateText = (TextView) revolverPlayView.findViewById(R.id.txt_video_publishing_date);
        formatLabel = (TextView) revolverPlayView.findViewById(R.id.format_label);

        replayButton = (ImageView) revolverPlayView.findViewById(R.id.btn_replay);
        separatorView = revolverPlayView.findViewById(R.id.view_separator);
        countdownGroup = revolverPlayView.findViewById(R.id.group_countdown);
        highlightView = revolverPlayView.findViewById(R.id.highlight);

        // Looked up inside the replay-only group that applyState stored just before, not inside
        // the given root.
        replayNoRecommendationButton = revolverReplayGroup.findViewById(R.id.btn_replay_no_recommendation);


        // Marked selected because setRecommendations is expected to start the countdown next.
        startStopButton.setSelected(true);
        startStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleCountDown();
            }
        });

        // The fullscreen button may be absent from the layout, so it is only wired up when found.
        if (fullscreenButton != null) {
            fullscreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleFullscreen();
                }
            });
            fullscreenButton.setVisibility(View.VISIBLE);
        }

        // Replay cancels any countdown and clears its state, shows the loading state, and then
        // restarts the current video.
        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                remainingRevolverTime = 0;
                countDownRunning = false;
                applyState(0);
                finishRevolverPlay();
            }
        });

        replayNoRecommendationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishRevolverPlay();
            }
        });

        // Tapping the teaser opens the recommended video at once, without waiting for the
        // countdown.
        highlightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchSelectedVideo();
            }
        });
        refreshLayout();
    }

    /**
     * Reads host, so it needs a prior applyState that found a presenter.
     */
    public void refreshLayout() {
        if (host.isFullscreen()) {
            setupFullscreenView();
        } else {
            setupEmbeddedView();
        }
    }

    /**
     * Recomputes the panel's padding from the fragment's current root, for example after
     * fullscreen or the insets change.
     */
    public void updateWindowInsets() {
        if (fragment.getView() != null) {
            applyWindowPadding(fragment.getView().findViewById(R.id.container_revolver_play));
        }
    }

    /**
     * In fullscreen on Jelly Bean and later, the top padding reserves 24dp for the status bar, and
     * on tablets the bottom padding reserves the navigation bar height. In every other case both
     * paddings are reset to 0.
     */
    private void applyWindowPadding(View container) {
        if (container != null) {
            int navigationBarSize = 0;
            int statusBarSize = 0;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && host.isFullscreen()) {
                statusBarSize = DisplayUtils.getInstance(parent.getVideoFragment().getActivity()).dpToPx(24);
                if (DisplayUtils.getInstance(fragment.getActivity()).isTablet()) {
                    navigationBarSize = DisplayUtils.getNavigationBarSize(parent.getVideoFragment().getActivity());
                }
            }
            if (container != null) {
                container.setPadding(0, statusBarSize, 0, navigationBarSize);
            }
        }
    }

    /**
     * Only acts while the fragment is attached to an activity. Without a chosen recommendation it
     * falls back to restarting the current player.
     */
    public void launchSelectedVideo() {

        if (fragment.getActivity() != null) {
            if (revolverVideoItem != null) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                remainingRevolverTime = 0;
                countDownRunning = false;
                // The activity is cast to MegaActivity, and the current fullscreen mode is passed
                // on to the new video screen.
                SubVideoActivity.showVideo((MegaActivity) fragment.getActivity(), revolverVideoItem, -1, -1, host.isFullscreen(), true);
                trackRevolverPlay();
            } else {
                finishRevolverPlay();
            }
        }
    }

    /**
     * On phones the activity is cast to SubVideoActivity to hide the system UI and clear its
     * padding before the view is resized. Every host then restarts the player through parent.
     */
    private void finishRevolverPlay() {
        if (parent != null && host != null) {
            if (host instanceof PhoneVideoDetailController) {
                SubVideoActivity activity = (SubVideoActivity) fragment.getActivity();
                activity.hideSystemUI();
                activity.clearPadding();

                host.resizeMegaView();
            }
            parent.restartPlayer();
        }
    }

    protected void showGeneralError()
    {
        // The state is set before the activity check, so the layout changes even when no message
        // can be loaded.
        applyState(4);

        String msg = "";
        FragmentActivity activity = fragment.getActivity();
        if (activity != null)
        {
            msg = activity.getString(R.string.video_player_error_general);
            showMessage(msg);
        }
    }

    /**
     * Shows error details
     *
     * @param code error code
     */
    protected void showPlayerError(int code)
    {
        // provide detail descriptions on layout
        FragmentActivity activity = fragment.getActivity();
        if ( activity != null)
        {
            String message;
            // Codes 12 (geo) and 13 (DRM) use state 3 without a play button. Codes 10, 11 and 14
            // use state 4 with one. Any other code keeps the current state and formats the code
            // into the unknown-error text.
            switch (code) {
                case 10:
                    message = activity.getString(R.string.video_player_error_not_found);
                    applyState(4);
                    break;
                case 11:
                    message = activity.getString(R.string.video_player_error_blocked);
                    applyState(4);
                    break;
                case 12:
                    message = activity.getString(R.string.video_player_error_geo_blocked);
                    applyState(3);
                    break;
                case 13:
                    message = activity.getString(R.string.video_player_error_drm_blocked);
                    applyState(3);
                    break;
                case 14:
                    message = activity.getString(R.string.video_player_error_fsk_blocked);
                    applyState(4);
                    break;
                default:
                    message = String.format(activity.getString(R.string.video_player_error_unknown), code);
            }
            // The chosen message is wrapped in the outer error format before it appears in the
            // placeholder.
            showMessage(String.format(activity.getString(R.string.video_player_error_format), message));

            // A MegaActivity additionally gets the bare message as a dialog argument under
            // "key_dialog_message", shown through fragment code 18.
            if (activity instanceof MegaActivity)
            {
                Bundle arguments = new Bundle();
                arguments.putString("key_dialog_message", message);
                ((MegaActivity) activity).showFragment(18, arguments);
            }
        }
    }

    protected void showIoError()
    {
        applyState(3);

        // No text is loaded while the activity is finishing; the state change above still happens.
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing())
        {
            String msg = fragment.getActivity().getString(R.string.video_player_error_io);
            showMessage(msg);
        }
    }

    protected void showNetworkError()
    {
        applyState(4);

        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing())
        {
            String msg = fragment.getActivity().getString(R.string.video_player_network_error);
            showMessage(msg);
        }
    }

    /**
     * The state is applied before visibility, so the child views are set up before the placeholder
     * itself is shown or hidden.
     */
    public void applyStateAndVisibility(int newState, int visibility) {
        applyState(newState);
        setViewVisibility(visibility);
    }

    private void showMessage(String message) {
        View view = findPlaceholderView();
        if (view != null) {
            TextView txt = (TextView) view.findViewById(R.id.txt_message);
            txt.setText(message);
        }
    }


    /**
     * Hides or shows the whole placeholder root. Showing it in fullscreen also brings back the
     * system UI through SubVideoActivity; this reads host, so applyState must have found a
     * presenter earlier.
     */
    protected void setViewVisibility(int visibility)
    {
        View view = findPlaceholderView();

        if (view != null)
        {
            view.setVisibility(visibility);
        }

        if (visibility == View.VISIBLE) {
            if (host.isFullscreen()) {
                ((SubVideoActivity) fragment.getActivity()).showSystemUI();
            }
        }
    }

    public void setPlaceholderVisibility(int visibility) {
        placeholderView.setVisibility(visibility);
    }

    /**
     * Swaps in the replay-only group and stops any countdown. With remainingRevolverTime at 0,
     * onResume will not restart it.
     */
    private void showNoRecommendations() {

        DebugingUtils.e("VideoPlayerStatusViewController", "handleRevolverPlayForNoRecommendations");
        revolverPlayGroup.setVisibility(View.GONE);
        revolverReplayGroup.setVisibility(View.VISIBLE);

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        remainingRevolverTime = 0;
        countDownRunning = false;
    }

    private void showRecommendation(List<ScreenObject> list) {

        DebugingUtils.e("VideoPlayerStatusViewController", "handleRevolverPlayFor VALID recommendations");
        DebugingUtils.e("VideoPlayerStatusViewController", "there are : " + list.size() + "recommendations");
        int maximalPossibleValue = 1000;
        // The integer from 0 to 999 is reduced modulo the list size. Example: a random value of
        // 0.4567 gives 456, and with 3 items 456 % 3 = 0 picks the first item.
        int index = (int) (Math.random() * maximalPossibleValue) % list.size();
        DebugingUtils.e("VideoPlayerStatusViewController", "random index: " + index);
        ScreenObject obj = list.get(index);
        revolverPlayGroup.setVisibility(View.VISIBLE);
        revolverReplayGroup.setVisibility(View.GONE);


        // Each list entry is assumed to be a VideoItem. Only the image URL, format title, link and
        // video title are copied into the item that is launched later.
        VideoItem item = (VideoItem) obj;
        DebugingUtils.e("VideoPlayerStatusViewController", "random item video link: " + item.getLink());
        revolverVideoItem = new VideoItem();
        revolverVideoItem.setImgUrl(item.getImgUrl());
        String videoTitle = item.getFormatTitle();
        revolverVideoItem.setFormatTitle(videoTitle);
        revolverVideoItem.setLink(item.getLink());
        revolverVideoItem.setVideoTitle(item.getVideoTitle());

        // An empty format title leaves the title label unchanged; otherwise it is uppercased with
        // German locale rules.
        if (!TextUtils.isEmpty(videoTitle)) {
            videoTitleText.setText(videoTitle.toUpperCase(Locale.GERMANY));
        }
        publishingDateText.setText(item.getVideoTitle());
        String category = item.getLabel();
        ImageLoader.loadImage(fragment.getActivity(), revolverVideoItem.getImgUrl(), teaserImage);
        // The format label is hidden when the item has no label and shown in uppercase when it has
        // one.
        if (StringUtils.isEmpty(category)) {
            formatLabel.setVisibility(View.GONE);
        } else {
            formatLabel.setVisibility(View.VISIBLE);
            formatLabel.setText(category.toUpperCase(Locale.GERMANY));
        }
        // No timer exists at this point after initRevolverPlay, so the toggle starts the countdown
        // from 11100 ms.
        toggleCountDown();


    }

    private void trackRevolverPlay() {
        DebugingUtils.e("VideoPlayerstatusViewController", "track RevolverPlay");
    }

    /**
     * Requires applyState(2) to have run first, since both branches use the revolver views stored
     * there. A null list and an empty list both lead to the replay-only view.
     */
    public void setRecommendations(List<ScreenObject> recommendationList) {
        DebugingUtils.e("VideoPlayerstatusViewController", "setRecommendations");

        if (recommendationList == null) {
            showNoRecommendations();
        } else if (recommendationList.isEmpty()) {
            showNoRecommendations();
        } else {
            showRecommendation(recommendationList);
        }
    }

    /**
     * After the host switches modes, the layout is chosen from fragment.isPlaybackActive() rather
     * than from host.isFullscreen(). The padding is then recomputed for the new mode.
     */
    private void toggleFullscreen() {
        DebugingUtils.e("VideoPlayerstatusViewController", "toggleFullscreen");
        if (this.host != null) {
            host.toggleFullscreen();
            // Needs the fragment's view to exist; unlike updateWindowInsets, this path does not
            // check it for null.
            View container = fragment.getView().findViewById(R.id.container_revolver_play);

            if (fragment.isPlaybackActive())
            {
                setupFullscreenView();
            }
            else
            {
                setupEmbeddedView();
            }

            applyWindowPadding(container);
        }
    }

    /**
     * Hides the fullscreen button. Phone hosts hide the replay controls. Other hosts with a
     * small-tablet display hide them and use the small layout in landscape, or show them and use
     * the regular layout otherwise. Any remaining host just shows them.
     */
    public void setupEmbeddedView() {
        DebugingUtils.e("VideoPlayerstatusViewController", "setupForEmbeddedView");
        fullscreenButton.setImageResource(R.drawable.fullscreen_btn);
        fullscreenButton.setVisibility(View.GONE);
        if (host instanceof PhoneVideoDetailController) {
            hideRevolverControls();
        } else {
            if (isTabletLayout()) {
                if (isSmallScreenLayout()) {
                    hideRevolverControls();
                    applySmallLayout();
                } else {
                    showRevolverControls();
                    applyRegularLayout();
                }
            } else {
                showRevolverControls();
            }
        }

    }

    private void applySmallLayout() {
        Resources resources = fragment.getActivity().getResources();

        RelativeLayout.LayoutParams teaserLayoutParams = (RelativeLayout.LayoutParams) teaserImage.getLayoutParams();
        RelativeLayout.LayoutParams highlightLayoutParams = (RelativeLayout.LayoutParams) highlightView.getLayoutParams();

        // The teaser image and its highlight overlay get the same size, so the highlight covers
        // the image exactly.
        teaserLayoutParams.width = highlightLayoutParams.width = resources.getDimensionPixelSize(R.dimen.revolver_play_teaser_width_small);
        teaserLayoutParams.height = highlightLayoutParams.height = resources.getDimensionPixelSize(R.dimen.revolver_play_teaser_height_small);

        teaserImage.setLayoutParams(teaserLayoutParams);
        teaserImage.invalidate();
        highlightView.setLayoutParams(highlightLayoutParams);
        nextVideoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.revolver_play_header_font_size_small));
        formatLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.text_size_micro));

        countDownLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.revolver_play_counter_text_size_small));
        // The small layout adds top padding to the counter; applyRegularLayout resets it to 0, so
        // switching between the two does not leave stale padding.
        countDownLabel.setPadding(0, resources.getDimensionPixelOffset(R.dimen.revolver_play_counter_padding_for_small), 0, 0);

        RelativeLayout.LayoutParams teaserGroupLayoutParams = (RelativeLayout.LayoutParams) teaserGroup.getLayoutParams();
        RelativeLayout.LayoutParams countDownGroupLayoutParames = (RelativeLayout.LayoutParams) countdownGroup.getLayoutParams();
        teaserGroupLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        countDownGroupLayoutParames.height = resources.getDimensionPixelSize(R.dimen.revolver_play_group_height_small);

        teaserGroup.setLayoutParams(teaserGroupLayoutParams);
        countdownGroup.setLayoutParams(countDownGroupLayoutParames);

        RelativeLayout.LayoutParams teaserItemLayoutParams = (RelativeLayout.LayoutParams) teaserContainer.getLayoutParams();
        teaserItemLayoutParams.width = resources.getDimensionPixelSize(R.dimen.revolver_play_teaser_item_width_small);

        teaserContainer.setLayoutParams(teaserItemLayoutParams);

    }

    /**
     * Mirrors applySmallLayout with the regular dimensions, so the two can be applied alternately
     * as the orientation changes.
     */
    private void applyRegularLayout() {
        Resources resources = fragment.getActivity().getResources();

        RelativeLayout.LayoutParams teaserLayoutParams = (RelativeLayout.LayoutParams) teaserImage.getLayoutParams();
        RelativeLayout.LayoutParams highlightLayoutParams = (RelativeLayout.LayoutParams) highlightView.getLayoutParams();

        teaserLayoutParams.width = resources.getDimensionPixelSize(R.dimen.revolver_play_teaser_width);
        teaserLayoutParams.height = resources.getDimensionPixelSize(R.dimen.revolver_play_teaser_height);

        highlightLayoutParams.width = resources.getDimensionPixelSize(R.dimen.revolver_play_teaser_width);
        highlightLayoutParams.height = resources.getDimensionPixelSize(R.dimen.revolver_play_teaser_height);

        teaserImage.setLayoutParams(teaserLayoutParams);
        highlightView.setLayoutParams(highlightLayoutParams);
        nextVideoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.revolver_play_header_font_size));
        formatLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.sushibar_label_textsize));

        countDownLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.revolver_play_counter_text_size));
        countDownLabel.setPadding(0, 0, 0, 0);

        RelativeLayout.LayoutParams teaserGroupLayoutParams = (RelativeLayout.LayoutParams) teaserGroup.getLayoutParams();
        RelativeLayout.LayoutParams countDownGroupLayoutParames = (RelativeLayout.LayoutParams) countdownGroup.getLayoutParams();
        teaserGroupLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        countDownGroupLayoutParames.height = resources.getDimensionPixelSize(R.dimen.revolver_play_group_height);

        teaserGroup.setLayoutParams(teaserGroupLayoutParams);
        countdownGroup.setLayoutParams(countDownGroupLayoutParames);

        RelativeLayout.LayoutParams teaserItemLayoutParams = (RelativeLayout.LayoutParams) teaserContainer.getLayoutParams();
        teaserItemLayoutParams.width = resources.getDimensionPixelSize(R.dimen.revolver_play_teaser_item_width);

        teaserContainer.setLayoutParams(teaserItemLayoutParams);

    }

    private void showRevolverControls() {
        replayButton.setVisibility(View.VISIBLE);
        separatorView.setVisibility(View.VISIBLE);
    }

    private void hideRevolverControls() {
        replayButton.setVisibility(View.GONE);
        separatorView.setVisibility(View.GONE);
    }

    /**
     * Shows the minimize icon. On phones it also shows the system UI, resizes the view and shows
     * the replay controls. Other hosts show those controls only on a small-tablet display.
     */
    public void setupFullscreenView() {
        DebugingUtils.e("VideoPlayerstatusViewController", "setupForFullscreenView");
        fullscreenButton.setImageResource(R.drawable.minimize_icon);
        fullscreenButton.setVisibility(View.VISIBLE);
        if (host instanceof PhoneVideoDetailController) {
            SubVideoActivity activity = (SubVideoActivity) fragment.getActivity();
            activity.showSystemUI();
            host.resizeMegaView();
            showRevolverControls();
        } else {
            if (isTabletLayout()) {
                showRevolverControls();
            }
        }
    }

    public boolean isTabletLayout() {
        return DisplayUtils.getInstance(parent.getVideoFragment().getActivity()).isSmallTablet();
    }

    /**
     * Treated as the small layout whenever the display is in landscape orientation.
     */
    private boolean isSmallScreenLayout() {
        return DisplayUtils.getInstance(parent.getVideoFragment().getActivity()).isLandscapeOrientation();
    }

    /**
     * Stops the timer without clearing countDownRunning, so onResume can tell that the countdown
     * was interrupted rather than stopped by the user.
     */
    public void onPause() {
        if ((currentState == 2) && isVisible()) {
            if (countDownTimer != null) {
                stopCountDown(false);
            }
        }
    }

    public void onResume() {
        // Restarts only when the revolver state is showing, the time is not used up and the
        // countdown was not stopped by hand. It resumes from the stored remainingRevolverTime.
        if ((currentState == 2) && isVisible() && remainingRevolverTime > 0) {
            if (countDownRunning) {
                startCountDown();
            }
        }
    }

    /**
     * Reports false when the fragment has no view. Only the placeholder root's own visibility is
     * checked, not its parents'.
     */
    protected boolean isVisible() {
        View view = findPlaceholderView();
        if (view != null) {
            return view.getVisibility() == View.VISIBLE;
        } else {
            return false;
        }
    }



}
