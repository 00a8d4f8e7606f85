/*
 * Checks two things about the screen loader. First, once a load posts its status event as sticky,
 * a request started before that status's timestamp may no longer post. Second, a slow, failing
 * answer to the first of two menu picks cannot replace the screen of the second pick. The first
 * test calls ScreenLoader directly with a splash activity that is built but never created. The
 * second runs a MainActivity against a MockWebServer on the port the menu links point at. It holds
 * the first answer back with a latch until the second screen is shown. Both tests read sticky
 * state from the default EventBus.
 */
package de.renmezo.seventv.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import de.greenrobot.event.EventBus;
import de.obvovan.myvideo.R;
import de.renmezo.seventv.BehindCheck;
import de.renmezo.seventv.activities.MainActivity;
import de.renmezo.seventv.activities.SplashScreen;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.events.ScreenStateEvents;
import de.renmezo.seventv.menu.MenuRepository;
import de.renmezo.seventv.models.MenuBar;
import de.renmezo.seventv.ui.FragmentHelper;

import java.net.InetAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Loading a screen posts its status sticky, so an older request may no longer post: a late answer
 * to an earlier menu pick (served from 127.0.0.1:8080) leaves the later pick's screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenLoaderTest {

    /**
     * The menu links and the fragment tags asserted at the end are built from this value, so it
     * must match the address and port the server binds to.
     */
    private static final String BASE = "http://127.0.0.1:8080/";

    @Test
    public void statusStaysStickySoOlderRequestsArePassedOver() {
        // Sticky events from earlier tests would otherwise leave a status timestamp behind, and
        // the first shouldPostEvent check could fail on it.
        EventBus.getDefault().removeAllStickyEvents();
        // The activity is only instantiated, not created; it serves as the context for the load,
        // and its hashCode is the marker the posted status is checked against.
        SplashScreen activity = Robolectric.buildActivity(SplashScreen.class).get();
        ScreenLoader loader = ScreenLoader.getInstance();
        // One millisecond before now stands for a request started before the load below; with no
        // sticky status yet it is still allowed to post.
        long before = System.currentTimeMillis() - 1;
        assertTrue(loader.shouldPostEvent(before));

        loader.loadScreen(activity, "");

        ScreenStateEvents.ScreenStatusEvent status =
                EventBus.getDefault().getStickyEvent(ScreenStateEvents.ScreenStatusEvent.class);
        // The test expects the status event to carry the activity's hashCode in its retry count
        // field, which ties the sticky status to this load.
        assertEquals(activity.hashCode(), status.getRetryCount());
        // For a status posted at time t, a request from before the load now returns false, while t
        // + 1 returns true.
        assertFalse(loader.shouldPostEvent(before));
        assertTrue(loader.shouldPostEvent(status.getTimestamp() + 1));
    }

    @Test
    public void aLateAnswerToAnEarlierMenuPickLeavesTheLaterScreen() throws Exception {
        // Keeps the answer for the first pick (a.json) waiting until the second pick's screen has
        // been found.
        final CountDownLatch earlier = new CountDownLatch(1);
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // The first pick's answer blocks for up to 10 seconds and then fails with 500; the
                // test expects no ErrorFragment to come of this late failure.
                if (request.getPath().equals("/a.json")) {
                    earlier.await(10, TimeUnit.SECONDS);
                    return new MockResponse().setResponseCode(500);
                }
                // Every other path, here only b.json, gets a BasicPage titled "B" with no screen
                // objects.
                return new MockResponse().setHeader("Content-Type", "application/json")
                        .setBody("{\"screen\":{\"type\":\"BasicPage\",\"title\":\"B\",\"screen_objects\":[]}}");
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 8080);
        MegaApplication app = BehindCheck.startApp();
        app.setConsentGiven(true);
        // One channel with two page items: A at adapter position 0 and B at position 1, each
        // linking to a path on the mock server.
        MenuBar menuBar = new ObjectMapper().readValue("{\"selected_channel\":\"0\",\"channels\":[{\"channel_id\":\"0\",\"channel_name\":\"seven\",\"menu_items\":["
                + "{\"displayName\":\"A\",\"link\":\"" + BASE + "a.json\",\"link_type\":\"page\"},"
                + "{\"displayName\":\"B\",\"link\":\"" + BASE + "b.json\",\"link_type\":\"page\"}]}]}", MenuBar.class);
        MenuRepository.getInstance(app).postMenuBar(menuBar);
        // The menu bar is passed as an intent extra and is also posted to the repository above;
        // the activity is created, started and made visible before it is resumed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra(MenuBar.KEY, menuBar)).create().start().visible().get();
        BehindCheck.resume(main);
        // Registered so that main receives the screen events posted during the clicks.
        EventBus.getDefault().register(main);
        ListView menu = (ListView) main.getLeftMenu().getView().findViewById(R.id.list);
        try {
            // Picking A first sends its request, which stays blocked in the dispatcher; picking B
            // next sends a request that is answered at once.
            menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
            menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
            // Polls up to 300 times with a 20 ms sleep (about 6 seconds), idling the main looper
            // each time so posted results run, until a fragment tagged with B's link exists.
            for (int i = 0; i < 300 && FragmentHelper.findFragment(main, BASE + "b.json") == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // A's 500 is released only now, so it arrives after B's screen is already shown.
            earlier.countDown();
            // Gives the late failure up to about 2 seconds to produce an ErrorFragment; running
            // the loop to its end is the expected outcome.
            for (int i = 0; i < 100 && FragmentHelper.findFragment(main, ErrorFragment.TAG) == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // Unregistering and shutting down in finally frees port 8080 even when a step above
            // throws.
            EventBus.getDefault().unregister(main);
            server.shutdown();
        }
        assertEquals("B", ((BaseScreenModelFragment) FragmentHelper.findFragment(main, BASE + "b.json")).getScreen().getTitle());
        assertNull(FragmentHelper.findFragment(main, ErrorFragment.TAG));
        // The sticky status must still name B's link, so the late answer for A did not overwrite
        // it.
        assertEquals(BASE + "b.json",
                EventBus.getDefault().getStickyEvent(ScreenStateEvents.ScreenStatusEvent.class).getScreenLink());
    }
}
