/*
 * Turns touch gestures on the live channel bar into channel changes and event-bus posts. The
 * constructor builds a ChannelList from the menu bar's channels, starting at the activity's
 * default channel. A fast horizontal fling moves one step through that list, records the new
 * channel in the "lastChannelsLive" history and hands it to playChannel. A single tap posts
 * TimeoutEvent and a double tap posts ErrorEvent for other subscribers. selectChannel keeps the
 * list's position in step with channels chosen elsewhere.
 */
package de.renmezo.seventv.livechannel;

import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.greenrobot.event.EventBus;
import de.renmezo.seventv.activities.LiveActivity;
import de.renmezo.seventv.core.ChannelManager;
import de.renmezo.seventv.events.ScreenGroupEvents;
import de.renmezo.seventv.models.MenuBar;
import de.renmezo.seventv.models.MenuChannel;

import java.util.ArrayList;
import java.util.List;

public class ChannelGestureListener extends GestureDetector.SimpleOnGestureListener {

    private LiveActivity activity;

    private ChannelList channelList;


    public ChannelGestureListener(LiveActivity activity) {
            this.activity = activity;
        if(this.activity != null) {
            List<MenuChannel> menuChannels = new ArrayList<MenuChannel>();
            // Without a menu bar the list starts empty, so ChannelList gets no nodes to link.
            MenuBar menuBar = ChannelManager.getInstance(activity).getMenuBar();
            if(menuBar != null) {
                menuChannels = menuBar.getMenuChannels();
            }
            channelList = new ChannelList(menuChannels, this.activity.getDefaultChannel());
        }

    }


    /**
     * Returning true claims the down event, so the detector goes on to report the fling or tap
     * that follows it.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        DebugingUtils.d(getClass().getSimpleName(), "onDown()");

            return true;
    }

    private boolean channelSwitchDisabled;

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX,
                           final float velocityY) {

        // Flings only switch channels while channelSwitchDisabled is false, its default value.
        if (!channelSwitchDisabled) {
        DebugingUtils.d(getClass().getSimpleName(), "onFling(): velocityX =" + velocityX);
        // X = 1 switch left to right, x = -1 switch right to left
        int x = velocityX > 0 ? 1 : -1;
        // The velocity is cast to int before the check, so -1499.9 becomes -1499 and is skipped,
        // while -2000 passes and, with x = -1, steps to the next channel.
        if (Math.abs((int)velocityX) < 1500) {
            DebugingUtils.d(getClass().getSimpleName(), " - skip fling" );
        } else {
            // A rightward fling (positive velocity) goes to the previous channel. The switch
            // methods return false when a node has no neighbour, and then nothing is saved or
            // played.
            if (x > 0) {
                if (channelList.switchToPrevious()) {
                    ChannelManager.getInstance(activity).saveChannelHistory(channelList.getCurrentChannel().getMenuChannel(), "lastChannelsLive");
                    playChannel(channelList.getCurrentChannel().getMenuChannel());
                }
            } else {
                if (channelList.switchToNext()) {
                    ChannelManager.getInstance(activity).saveChannelHistory(channelList.getCurrentChannel().getMenuChannel(), "lastChannelsLive");
                    playChannel(channelList.getCurrentChannel().getMenuChannel());
                }
            }


        }
        }
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(final MotionEvent event) {
        EventBus.getDefault().post(new ScreenGroupEvents.TimeoutEvent());
        return false;
    }

    @Override
    public boolean onDoubleTap(final MotionEvent e) {
        EventBus.getDefault().post(new ScreenGroupEvents.ErrorEvent ());
        return false;
    }


    /**
     * Picking the activity's default channel only posts ToggleEvent(true), which shows the bar and
     * schedules its hide. Any other channel posts ToggleEvent(false) and CloseEvent, which cancel
     * the pending hide, and then asks the activity to play the channel by name.
     */
    private void playChannel(MenuChannel menuChannel) {
        if (!TextUtils.isEmpty(activity.getDefaultChannel()) && activity.getDefaultChannel().equals(menuChannel.getName())) {
            EventBus.getDefault().post(new ScreenGroupEvents.ToggleEvent (true));
        } else {
            EventBus.getDefault().post(new ScreenGroupEvents.ToggleEvent (false));
            EventBus.getDefault().post(new ScreenGroupEvents.CloseEvent());
            activity.updateChannel(menuChannel.getName(), true);
        }
    }

    /**
     * Keeps the fling position aligned with a channel picked outside this listener, so the next
     * fling steps from there.
     */
    public void selectChannel(String channel) {
        channelList.selectChannel(channel);
    }
}
