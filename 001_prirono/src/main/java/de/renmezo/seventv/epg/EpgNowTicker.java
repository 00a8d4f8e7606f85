/*
 * Keeps the "now" marking of the EPG current while the screen is open. Each program view announces
 * itself with a ProgramViewEvent on the default EventBus, and the ticker remembers the latest view
 * per channel. After start(), a Handler message fires every 10 seconds. Views whose program has
 * ended hand the marking to the next program in their row, and the timeline view moves right by
 * the distance 10 seconds covers on the grid. The constructor registers with the bus and stop()
 * unregisters, so the two come in pairs.
 */
package de.renmezo.seventv.epg;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaContentActivity;
import de.renmezo.seventv.views.EpgItemView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class EpgNowTicker {

    /**
     * Static, so one map is shared by every instance; each constructor replaces it with an empty
     * map, dropping whatever an earlier ticker collected.
     */
    public static HashMap<String, Boolean> nowChannels = new HashMap<String, Boolean>();
    /**
     * Holds one entry per channel identifier; a later event or tick for the same channel replaces
     * the earlier view.
     */
    private HashMap<String, EpgItemView> channelViews = new HashMap<String, EpgItemView>();
    private MegaContentActivity activity;
    private View timeline;
    private float stepPixels;
    private long delayMillis;

    private boolean running = false;

    /**
     * Created without a Looper argument, so it delivers on the thread that built the ticker; any
     * message runs one tick, whatever its what value.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            tickTimeline();
        }
    };

    public EpgNowTicker(MegaContentActivity activity, View timeline) {
        de.greenrobot.event.EventBus.getDefault().register(this);
        this.activity = activity;
        this.timeline = timeline;
        this.nowChannels = new HashMap<String, Boolean>();
    }

    public void onEvent(ProgramViewEvent event) {
        nowChannels.put(event.getChannelIdentifier(), true);
        channelViews.put(event.getChannelIdentifier(), event.getView());
    }

    public void start() {
        running = true;
        initTiming();
        // The first tick comes one full delay after start, not immediately.
        handler.sendEmptyMessageDelayed(0, delayMillis);
    }

    /**
     * Ends the loop and leaves the event bus, so the closed screen and its views are let go.
     */
    public void stop() {
        running = false;
        handler.removeMessages(0);
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    /**
     * Unlike tickTimeline, this only restyles views whose program is still current; it neither
     * advances to the next program nor moves the timeline.
     */
    protected void markNowItems() {
        if (running) {
            Date now = new Date();

            for (Map.Entry<String, EpgItemView> entry : channelViews.entrySet()) {
                EpgItemView view = entry.getValue();

                if (view.getItem().isNow(now)) {
                    view.updateNowState(activity.getNowStateStyle());
                }

            }
        }
    }

    protected void tickTimeline() {
        if (running) {
            Date now = new Date();

            for (Map.Entry<String, EpgItemView> entry : channelViews.entrySet()) {
                EpgItemView view = entry.getValue();

                // For a program that is no longer current, the view is restyled and its successor
                // is looked up among the row's siblings. The lookup uses a tag built from the
                // channel identifier and this item's end time with date. If a successor is found,
                // it replaces this view in the map, so the next tick checks that program instead.
                if (!view.getItem().isNow(now)) {

                    view.updateNowState(activity.getNowStateStyle());

                    EpgItemView nextItem =
                        (EpgItemView) ((View) view.getParent()).findViewWithTag(
                            view.getChannelIdentifier() + "_" +
                                view.getItem().getEndTimeWithDate());

                    if (nextItem != null) {
                        nextItem.updateNowState(activity.getNowStateStyle());
                        channelViews.put(nextItem.getChannelIdentifier(), nextItem);
                    }
                }
            }

            float x = timeline.getX();
            timeline.setX(x + stepPixels);

            // Re-arms itself; the loop only stops when stop() clears running.
            handler.sendEmptyMessageDelayed(0, delayMillis);
        }
    }

    private void initTiming() {
        // timeToX in EpgTimeScroller multiplies whole minutes by this dimension, so it is pixels
        // per minute. A 10-second tick is a sixth of a minute, hence the division by 6: at 12 px
        // per minute the line moves 2 px every 10 s.
        stepPixels = (float) activity.getResources().getDimensionPixelSize(R.dimen.epg_duration_multiplier) / 6.0f;
        delayMillis = 10000;
    }


    /**
     * Posted by program views so the ticker can track them; carries the view and its channel
     * identifier as given.
     */
    public static class ProgramViewEvent {
        private String channelIdentifier;

        private EpgItemView view;

        public ProgramViewEvent(EpgItemView view, String channelIdentifier) {
            this.view = view;
            this.channelIdentifier = channelIdentifier;
        }

        public String getChannelIdentifier() {
            return channelIdentifier;
        }

        public EpgItemView getView() {
            return view;
        }
    }

}
