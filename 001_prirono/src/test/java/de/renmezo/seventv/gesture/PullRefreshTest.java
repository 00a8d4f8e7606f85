/*
 * Drives the refresh gesture end to end. A dispatcher on the local server answers the first
 * request with a page listing Format A and Format B, and every later request with Format A and
 * Format C. A menu item posted on the event bus opens that page, and drag replays touch events
 * over the first list row. The test first checks a short pull, which must not cross the 90 px
 * threshold or send a second request, then a long pull that crosses it and reloads the page.
 * awaitText pumps the main looper until a text appears, so the fetch done off the main thread can
 * land.
 */
package de.renmezo.seventv.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import de.greenrobot.event.EventBus;
import de.obvovan.myvideo.R;
import de.renmezo.seventv.BehindCheck;
import de.renmezo.seventv.activities.MainActivity;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.models.MenuBar;
import de.renmezo.seventv.screens.ScreenHost;

import java.net.InetAddress;
import java.time.Duration;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Pull-to-refresh behind the expiry check, on a page from 127.0.0.1:8080 opened from the menu: a
 * drag down on its list of formats moves the content and the pull header; a short pull snaps back
 * without a fetch, a long one fetches the page again and shows what the server now sends.
 */
@RunWith(RobolectricTestRunner.class)
public class PullRefreshTest {

    /**
     * Started on port 8080 inside the test and shut down after it; the menu link below points at
     * this fixed address and port.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void aLongPullFetchesThePageAgainAndAShortOneSnapsBack() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // getRequestCount already counts the request being dispatched, so the first fetch
                // (count 1) serves Format B and any refetch serves Format C; a reload is told
                // apart from a cached page this way.
                String format = server.getRequestCount() == 1 ? "Format B" : "Format C";
                return new MockResponse().setHeader("Content-Type", "application/json").setBody("{\"screen\":{\"type\":\"BasicPage\",\"title\":\"Shows\","
                        + "\"screen_objects\":[{\"type\":\"PageWheel\",\"selected_screen_object_index\":0,\"screen_objects\":[{\"type\":\"grid_page\","
                        + "\"title\":\"A-Z\",\"screen_objects\":[{\"type\":\"format_item\",\"title\":\"Format A\",\"link\":\"mega://a\"},"
                        + "{\"type\":\"format_item\",\"title\":\"" + format + "\",\"link\":\"mega://b\"}]}]}]}}");
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 8080);
        MegaApplication app = BehindCheck.startApp();
        app.setConsentGiven(true);
        // a "format/show" link is fetched anew each time, other screens come from the 2-minute memory cache
        MenuBar menuBar = new ObjectMapper().readValue("{\"selected_channel\":\"0\",\"channels\":[{\"channel_id\":\"0\",\"channel_name\":\"seven\","
                + "\"menu_items\":[{\"displayName\":\"Shows\",\"link\":\"http://127.0.0.1:8080/format/show/shows.json\",\"link_type\":\"page\"}]}]}", MenuBar.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra(MenuBar.KEY, menuBar))
                .create().start().visible().get();
        BehindCheck.resume(main);
        // Registering the activity lets the post on the next line reach it; the posted menu item
        // is what opens the page here.
        EventBus.getDefault().register(main);
        EventBus.getDefault().post(menuBar.getMenuById(0).getMenuItems().get(0));
        // The first fetch must be shown before dragging; the content view whose translation is
        // checked lies inside the holder that awaitText returns.
        View content = awaitText(main, "Format B").findViewById(R.id.group_frg_content_root);
        View header = main.findViewById(R.id.group_loading);

        // Four moves of 25 px give 100 px of raw finger travel, and the first move only hands the
        // drag over, so the content must move more than 0 but less than 90 px.
        drag(main, 4);
        float pulled = content.getTranslationY();
        assertTrue(pulled > 0 && pulled < 90);
        // The header follows the content exactly, kept 90 px above it; at rest that puts it at
        // -90, as asserted at the end.
        assertEquals(pulled - 90, header.getTranslationY(), 0f);
        assertEquals(main.getString(R.string.pull_to_refresh_pull_label_new), ((TextView) header.findViewById(R.id.txt_title)).getText().toString());
        // Advancing one second of main-looper time lets the snap-back finish; a request count
        // still at 1 shows that a short pull fetches nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, content.getTranslationY(), 0f);
        assertEquals(1, server.getRequestCount());

        // Twelve moves give 300 px of raw travel, enough to reach the 90 px threshold and switch
        // the header label to the release text.
        drag(main, 12);
        assertTrue(content.getTranslationY() >= 90);
        assertEquals(main.getString(R.string.pull_to_refresh_release_label_new), ((TextView) header.findViewById(R.id.txt_title)).getText().toString());
        // Seeing Format C proves a second request was made and its new body rendered, which the
        // count of 2 then confirms.
        awaitText(main, "Format C");
        assertEquals(2, server.getRequestCount());
        // One more second after the reload brings the content back to 0 and the header back to
        // -90.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, content.getTranslationY(), 0f);
        assertEquals(-90f, header.getTranslationY(), 0f);
    }

    /** A finger on the first format drags down 25 px a move (the first move hands the drag to the content holder) and lifts. */
    private static void drag(MainActivity main, int moves) {
        // getLocationInWindow fills x then y of the first list row; touching 20 px right and 10 px
        // down from its corner puts the finger on that row.
        int[] at = new int[2];
        ((ViewGroup) main.findViewById(R.id.scrollstate_list)).getChildAt(0).getLocationInWindow(at);
        int x = at[0] + 20, y = at[1] + 10;
        // Every event shares downTime 0 and uses eventTime 10 ms apart, so they read as one
        // gesture; the last argument is metaState 0.
        main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= moves; i++) {
            main.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, x, y + i * 25, 0));
        }
        // UP comes 10 ms after the last move at the same point, so lifting adds no extra travel.
        main.dispatchTouchEvent(MotionEvent.obtain(0, moves * 10 + 10, MotionEvent.ACTION_UP, x, y + moves * 25, 0));
    }

    private static View awaitText(MainActivity main, String text) throws InterruptedException {
        View root = main.findViewById(R.id.content_holder);
        // Polls up to 300 times; each round sleeps 20 ms of real time for the server thread and
        // advances the paused main looper by 20 ms, about 6 s at most.
        for (int i = 0; i < 300 && !ScreenHost.texts(root).contains(text); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The current texts serve as the failure message, so a timeout shows what was on screen
        // instead.
        assertTrue(ScreenHost.texts(root).toString(), ScreenHost.texts(root).contains(text));
        return root;
    }
}
