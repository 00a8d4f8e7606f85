package de.renmezo.seventv.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.greenrobot.event.EventBus;
import de.renmezo.seventv.activities.SplashScreen;
import de.renmezo.seventv.events.ScreenStateEvents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Loading a screen posts its status sticky, so an older request may no longer post.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenLoaderTest {

    @Test
    public void statusStaysStickySoOlderRequestsArePassedOver() {
        // Clears sticky statuses left by other tests, because shouldPostEvent is judged against
        // the sticky status.
        EventBus.getDefault().removeAllStickyEvents();
        SplashScreen activity = Robolectric.buildActivity(SplashScreen.class).get();
        ScreenLoader loader = ScreenLoader.getInstance();
        // One millisecond before now, so older than any status loadScreen posts below.
        long before = System.currentTimeMillis() - 1;
        assertTrue(loader.shouldPostEvent(before));

        loader.loadScreen(activity, "");

        ScreenStateEvents.ScreenStatusEvent status =
                EventBus.getDefault().getStickyEvent(ScreenStateEvents.ScreenStatusEvent.class);
        // The posted status carries the activity's hash code in its retry count.
        assertEquals(activity.hashCode(), status.getRetryCount());
        assertFalse(loader.shouldPostEvent(before));
        // A request one millisecond newer than the status may post again.
        assertTrue(loader.shouldPostEvent(status.getTimestamp() + 1));
    }
}
