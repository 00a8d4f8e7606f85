/*
 * The test object registers itself on the default EventBus to capture the last channel switch, the
 * last MenuItem posted and any SubscriberExceptionEvent. Each HistoryStack subscribes to the bus
 * itself, which is why the saved stack is unregistered by hand before a restored one is read.
 * navigateBack returns false when there is nothing earlier to go back to. Each test unregisters
 * the test object before asserting, so that later posts can't change what was captured.
 */
package de.renmezo.seventv.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;
import de.renmezo.seventv.BehindCheck;
import de.renmezo.seventv.events.ChannelEvents;
import de.renmezo.seventv.menu.MenuRepository;
import de.renmezo.seventv.models.MenuBar;
import de.renmezo.seventv.models.MenuItem;

import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A channel picked in the grid becomes the current channel in the preferences and is posted as a
 * switch; going back in the history returns to the channel and screen that were left, also with a
 * history restored from saved state (before a menu bar arrived, to the screen alone).
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelHistoryTest {

    /**
     * Channel 0 has three items, the first marked as home. Channel 1 has a single home item.
     */
    public static final String MENU_BAR = "{\"selected_channel\":\"0\",\"channels\":["
            + "{\"channel_id\":\"0\",\"channel_name\":\"seven\",\"menu_items\":[{\"displayName\":\"Highlights\",\"link\":\"mega://seven/home\",\"link_type\":\"home\"},"
            + "{\"displayName\":\"Favoriten\",\"link\":\"mega://seven/favs\"},{\"displayName\":\"Serien\",\"link\":\"mega://seven/series\"}]},"
            + "{\"channel_id\":\"1\",\"channel_name\":\"pro\",\"channel_display_name\":\"Pro\",\"menu_items\":[{\"displayName\":\"Highlights\",\"link\":\"mega://pro/home\",\"link_type\":\"home\"}]}]}";

    private ChannelEvents.ChannelSwitchEvent lastSwitch;
    private MenuItem lastScreen;
    private SubscriberExceptionEvent failure;

    /**
     * EventBus calls these public onEvent methods according to the type of their parameter.
     */
    public void onEvent(ChannelEvents.ChannelSwitchEvent event) {
        lastSwitch = event;
    }

    public void onEvent(MenuItem item) {
        lastScreen = item;
    }

    /**
     * EventBus posts this event when a subscriber throws, so a non-null failure means a handler
     * crashed.
     */
    public void onEvent(SubscriberExceptionEvent event) {
        failure = event;
    }

    @Test
    public void switchIsStoredAndBackReturnsToTheChannelLeft() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ChannelManager manager = ChannelManager.getInstance(context);
        // The default channel is set up before setCurrentChannel picks channel 0 from the posted
        // menu bar.
        manager.initDefaultChannel();
        MenuBar bar = new ObjectMapper().readValue(MENU_BAR, MenuBar.class);
        MenuRepository.getInstance(context).postMenuBar(bar);
        manager.setCurrentChannel(bar.getMenuById(0));
        HistoryStack history = new HistoryStack();
        EventBus.getDefault().register(this);
        MenuItem sevenHome = bar.getMenuById(0).getMenuItems().get(0);

        EventBus.getDefault().post(sevenHome);
        // Only one screen has been recorded, so there is no earlier entry to go back to.
        assertFalse(history.navigateBack());
        // Picking channel 1 updates the preferences and posts a switch event with index 1.
        EventBus.getDefault().post(new ChannelEvents.ChannelState(1, true, true));
        assertEquals(1, manager.getCurrentChannelId());
        assertEquals("pro", manager.getCurrentChannelName());
        assertEquals(1, lastSwitch.getChannelIndex());
        EventBus.getDefault().post(bar.getMenuById(1).getMenuItems().get(0));

        // Going back from channel 1's home restores channel 0 and reposts the very MenuItem
        // instance that was left.
        assertTrue(history.navigateBack());
        EventBus.getDefault().unregister(this);
        assertEquals(0, manager.getCurrentChannelId());
        assertSame(sevenHome, lastScreen);
    }

    @Test
    public void aStackRestoredFromSavedStateKeepsRecording() throws Exception {
        MenuBar bar = new ObjectMapper().readValue(MENU_BAR, MenuBar.class);
        List<MenuItem> items = bar.getMenuById(0).getMenuItems();
        HistoryStack saved = new HistoryStack();
        EventBus.getDefault().post(items.get(0));
        Parcel state = Parcel.obtain();
        // The stack is written to a parcel, as saved instance state would do.
        state.writeParcelable(saved, 0);
        // the process ends; the activity comes back with the stack from its saved state
        EventBus.getDefault().unregister(saved);
        // The parcel is rewound so that reading starts at the stack that was just written.
        state.setDataPosition(0);
        HistoryStack history = state.readParcelable(HistoryStack.class.getClassLoader());
        EventBus.getDefault().register(this);

        // The restored stack must still be subscribed. It records this second item, so going back
        // has the first one to return to.
        EventBus.getDefault().post(items.get(1));
        assertTrue(history.navigateBack());
        EventBus.getDefault().unregister(this);
        // The screen link is compared rather than the instance, because the entry came back from
        // the parcel.
        assertEquals("mega://seven/home", lastScreen.getScreenLink());
    }

    @Test
    public void backOverASwitchBeforeTheMenuBarArrivedReturnsToTheScreenLeft() throws Exception {
        MegaApplication app = BehindCheck.startApp();
        ChannelManager.getInstance(app).initDefaultChannel();
        MenuBar bar = new ObjectMapper().readValue(MENU_BAR, MenuBar.class);
        MenuRepository.getInstance(app).postMenuBar(bar);
        HistoryStack saved = new HistoryStack();
        EventBus.getDefault().post(bar.getMenuById(0).getMenuItems().get(0));
        EventBus.getDefault().post(new ChannelEvents.ChannelState(1, true, true));
        EventBus.getDefault().post(bar.getMenuById(1).getMenuItems().get(0));
        Parcel state = Parcel.obtain();
        state.writeParcelable(saved, 0);
        // the process ends; the activity comes back with the stack from its saved state, before
        // the splash screen posts a menu bar
        EventBus.getDefault().unregister(saved);
        // The app is started again between writing and reading the stack, so the stack is restored
        // into a fresh start.
        BehindCheck.startApp();
        state.setDataPosition(0);
        HistoryStack history = state.readParcelable(HistoryStack.class.getClassLoader());
        EventBus.getDefault().register(this);

        assertTrue(history.navigateBack());
        EventBus.getDefault().unregister(this);
        // No subscriber threw while going back over the recorded channel switch.
        assertNull(failure);
        assertEquals("mega://seven/home", lastScreen.getScreenLink());
    }
}
