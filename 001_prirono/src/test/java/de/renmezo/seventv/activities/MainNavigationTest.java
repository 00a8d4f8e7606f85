/*
 * Each test runs BehindCheck.startApp, gives consent, builds a MenuBar from inline JSON with
 * Jackson and launches MainActivity with it as an intent extra. It then drives navigation by
 * posting events on the default EventBus or by calling the activity directly. Outcomes are read
 * from fragment tags and currentTag, from intents the shadow activity recorded, or from events
 * captured by Posted. Screens load asynchronously from the local server, so awaitFragment polls
 * the main looper. setUp and tearDown start and stop the server around each test, because the port
 * is fixed.
 */
package de.renmezo.seventv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import de.greenrobot.event.EventBus;
import de.obvovan.myvideo.R;
import de.renmezo.seventv.BehindCheck;
import de.renmezo.seventv.core.ErrorDialogFragment;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.core.NetworkChangeReceiver;
import de.renmezo.seventv.events.ChannelEvents;
import de.renmezo.seventv.events.EpgEvents;
import de.renmezo.seventv.events.PositionEvents;
import de.renmezo.seventv.menu.MenuRepository;
import de.renmezo.seventv.events.ScreenLinkEvent;
import de.renmezo.seventv.models.MenuBar;
import de.renmezo.seventv.models.MenuItem;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.models.epg.EPGItem;
import de.renmezo.seventv.ui.FragmentHelper;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Main navigation behind the check, with screens from 127.0.0.1:8080: the home item shows the
 * pre-loaded home screen, another item and a screen link load their screens, back walks the history,
 * a switch to a channel that is not live reopens the screen on show, an EPG item opens its detail (request 368), a lost network shows dialog 3; the content activity
 * turns a channel intent into the channel's live item and, on the next resume, the login and
 * EPG-detail results and a favourites notification into events; a swipe from the edge opens the
 * menu; after a switch to a channel without highlights its menu items still open their screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MainNavigationTest {

    /**
     * Menu and screen links are built on this base, and the full link doubles as the fragment tag
     * that findFragment and awaitFragment look up.
     */
    private static final String BASE = "http://127.0.0.1:8080/";
    /**
     * JUnit makes a fresh instance for each test, so each test gets its own server object, which
     * is started and shut down once.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // Every path gets an empty screen titled T, so any link the activity follows parses.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only /home.json gets type home; all other paths get BasicPage.
                String type = request.getPath().equals("/home.json") ? "home" : "BasicPage";
                return new MockResponse().setHeader("Content-Type", "application/json")
                        .setBody("{\"screen\":{\"type\":\"" + type + "\",\"title\":\"T\",\"screen_objects\":[]}}");
            }
        });
        // Must match BASE. start fails if port 8080 is still held, for example by a server left
        // running.
        server.start(InetAddress.getByName("127.0.0.1"), 8080);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void menuItemsAndLinksShowTheirScreensAndBackWalksTheHistory() throws Exception {
        // Start-up steps run before any activity exists, and consent is set on the same
        // application the activities use.
        MegaApplication app = BehindCheck.startApp();
        app.setConsentGiven(true);
        ObjectMapper mapper = new ObjectMapper();
        // getMenuById(0) below returns the items in JSON order, so index 0 is Home and index 1 is
        // Formats.
        MenuBar menuBar = mapper.readValue("{\"selected_channel\":\"0\",\"channels\":[{\"channel_id\":\"0\",\"channel_name\":\"seven\","
                + "\"menu_items\":[{\"displayName\":\"Home\",\"link\":\"" + BASE + "home.json\",\"link_type\":\"home\"},"
                + "{\"displayName\":\"Formats\",\"link\":\"" + BASE + "formats.json\",\"link_type\":\"page\"}]}]}", MenuBar.class);
        // The pre-loaded home screen is given the same link as the Home item, so its fragment
        // carries the home.json tag.
        Screen home = mapper.readValue("{\"screen\":{\"type\":\"home\",\"title\":\"Start\",\"screen_objects\":[]}}", Screen.ScreenWrapper.class).getScreen();
        home.setScreenLink(BASE + "home.json");
        Intent start = new Intent(app, MainActivity.class).putExtra(MenuBar.KEY, menuBar).putExtra("key for pre-loaded home screen", home);
        // Only create and start run. Resumed is set through BehindCheck, and the activity is
        // registered on the bus by hand so the posted items and links reach it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).create().start().get();
        BehindCheck.resume(main);
        EventBus.getDefault().register(main);
        List<MenuItem> items = menuBar.getMenuById(0).getMenuItems();

        EventBus.getDefault().post(items.get(0));
        assertNotNull(FragmentHelper.findFragment(main, BASE + "home.json"));
        // No request yet, so the Home item showed the screen from the intent rather than loading
        // home.json.
        assertEquals(0, server.getRequestCount());

        // Formats needs a request to the server, so the test waits until its fragment is current.
        EventBus.getDefault().post(items.get(1));
        awaitFragment(main, BASE + "formats.json");
        // A screen link to the screen already on show must leave formats.json as the current tag.
        EventBus.getDefault().post(new ScreenLinkEvent(BASE + "formats.json"));
        awaitFragment(main, BASE + "formats.json");

        // Back must return to the home fragment; awaitFragment also checks that currentTag moved
        // back.
        main.onBackPressed();
        awaitFragment(main, BASE + "home.json");
        // the switch back to a channel that going back in the history posts (not to a live one)
        EventBus.getDefault().post(new ChannelEvents.ChannelSwitchEvent(0, -1, "seven", false, false));
        // Flushes the fragment transactions the switch queued, so the wait afterwards sees their
        // end state.
        FragmentHelper.executePendingActivityTransactions(main);
        awaitFragment(main, BASE + "home.json");

        EventBus.getDefault().post(new EpgEvents.EpgItemEvent(new EPGItem(), "seven", true, false, true));
        // The detail is started for a result, so it shows up in the shadow's started-for-result
        // record, with component, request code and extras.
        ShadowActivity.IntentForResult detail = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EPGDefaultDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(368, detail.requestCode);
        assertTrue(detail.intent.getBooleanExtra("keyhasReminder", false));
        // Unregistered before the network part, so later posts no longer reach the activity
        // through this registration.
        EventBus.getDefault().unregister(main);

        // Both statics keep their values across tests in one process, so they are zeroed to give
        // onNetworkChanged the same start each run.
        NetworkChangeReceiver.lastRetryMillis = 0;
        ErrorDialogFragment.networkLostTime = 0;
        new NetworkChangeReceiver(main).onNetworkChanged(false);
        FragmentHelper.executePendingActivityTransactions(main);
        // The dialog is looked up by ErrorDialogFragment.TAG followed by _3.
        assertNotNull(FragmentHelper.findFragment(main, ErrorDialogFragment.TAG + "_3"));
    }

    @Test
    public void contentActivityTurnsChannelIntentsAndResultsIntoEvents() throws Exception {
        MegaApplication app = BehindCheck.startApp();
        app.setConsentGiven(true);
        MenuBar menuBar = new ObjectMapper().readValue("{\"channels\":[{\"channel_id\":\"0\",\"channel_name\":\"seven\",\"menu_items\":"
                + "[{\"displayName\":\"Live\",\"link\":\"mega://live\",\"link_type\":\"live\"},"
                + "{\"displayName\":\"Favs\",\"link\":\"mega://favs\",\"link_type\":\"favs\"}]}]}", MenuBar.class);
        // The menu bar goes into MenuRepository as well as into the intent, and before the
        // activity is built.
        MenuRepository.getInstance(app).postMenuBar(menuBar);
        // keyNotificationType 1 in the start intent is what the favs check at the end of this test
        // looks for among the events.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra(MenuBar.KEY, menuBar).putExtra("keyNotificationType", 1)).create().start().get();
        // Posted is registered only after the activity is built, so events.get(0) is the first
        // event openChannel posts.
        Posted posted = new Posted();
        EventBus.getDefault().register(posted);

        main.openChannel("seven");
        MenuItem live = (MenuItem) posted.events.get(0);
        assertEquals("mega://live", live.getScreenLink());
        // The live item comes back with the channel name as its link type, not the live type from
        // the JSON.
        assertEquals("seven", live.getLinkType());

        // The login result (1000, OK) and the EPG-detail result (368) only take effect in
        // onPostResume. That puts the position event at index 1 and the EPG item event last.
        main.onActivityResult(1000, Activity.RESULT_OK, null);
        main.onActivityResult(368, 1, new Intent().putExtra("epgItem", new EPGItem()).putExtra("channelIdentifier", "seven"));
        main.onPostResume();
        EventBus.getDefault().unregister(posted);
        assertTrue(posted.events.get(1) instanceof PositionEvents.PositionChangeEvent);
        assertEquals("seven", ((EpgEvents.EpgItemEvent) posted.events.get(posted.events.size() - 1)).getChannelIdentifier());
        // The favs item has no fixed index, so the loop ORs a match over all captured events.
        boolean favs = false;
        for (Object event : posted.events) {
            favs |= event instanceof MenuItem && "favs".equals(((MenuItem) event).getLinkType());
        }
        assertTrue(favs);
    }

    @Test
    public void aSwipeFromTheEdgeOpensTheMenu() throws Exception {
        MegaApplication app = BehindCheck.startApp();
        app.setConsentGiven(true);
        MenuBar menuBar = new ObjectMapper().readValue("{\"channels\":[{\"channel_id\":\"0\",\"channel_name\":\"seven\",\"menu_items\":"
                + "[{\"displayName\":\"Home\",\"link\":\"mega://home\",\"link_type\":\"home\"}]}]}", MenuBar.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra(MenuBar.KEY, menuBar)).create().start().get();

        // Down at x 5, near the left edge, then a move to x 250 and a lift at the same height of
        // 300. Times are 0, 10 and 20 ms.
        main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 300, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 250, 300, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 250, 300, 0));
        // idleFor runs main-looper tasks due within one second before expansion is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(main.getLeftMenu().getNavigationBarController().isExpanded());
    }

    @Test
    public void aSwitchToAChannelWithoutHighlightsLeavesItsMenuUsable() throws Exception {
        MegaApplication app = BehindCheck.startApp();
        app.setConsentGiven(true);
        // Channel 0, seven, has only a home item. Channel 1, pro, has a page item on the local
        // server.
        MenuBar menuBar = new ObjectMapper().readValue("{\"selected_channel\":\"0\",\"channels\":["
                + "{\"channel_id\":\"0\",\"channel_name\":\"seven\",\"menu_items\":[{\"displayName\":\"Highlights\",\"link\":\"mega://home\",\"link_type\":\"home\"}]},"
                + "{\"channel_id\":\"1\",\"channel_name\":\"pro\",\"menu_items\":[{\"displayName\":\"Serien\",\"link\":\"" + BASE + "series.json\",\"link_type\":\"page\"}]}]}", MenuBar.class);
        MenuRepository.getInstance(app).postMenuBar(menuBar);
        // visible() is added on top of create and start, so the left menu's views sit in a shown
        // window when they are clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra(MenuBar.KEY, menuBar)).create().start().visible().get();
        View menu = main.getLeftMenu().getView();

        GridView channels = (GridView) menu.findViewById(R.id.grid_channels);
        // Position 1 is the second channel, pro; idle runs what the switch posted to the main
        // looper.
        channels.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Posted posted = new Posted();
        EventBus.getDefault().register(posted);
        ((ListView) menu.findViewById(R.id.list)).performItemClick(null, 0, 0);
        EventBus.getDefault().unregister(posted);

        // Exactly one event: pro's first list item, pointing at series.json, not the earlier
        // channel's Highlights.
        assertEquals(1, posted.events.size());
        assertEquals(BASE + "series.json", ((MenuItem) posted.events.get(0)).getScreenLink());
    }

    /**
     * Records, in arrival order, the three event types the tests check. This EventBus finds
     * handlers by the onEvent method name and parameter type.
     */
    public static class Posted {
        final List<Object> events = new ArrayList<Object>();

        public void onEvent(MenuItem event) {
            events.add(event);
        }

        public void onEvent(PositionEvents.PositionChangeEvent event) {
            events.add(event);
        }

        public void onEvent(EpgEvents.EpgItemEvent event) {
            events.add(event);
        }
    }

    private static void awaitFragment(MainActivity main, String tag) throws InterruptedException {
        // Up to 300 rounds of 20 ms, about six seconds, idling the main looper each round so the
        // background load's results get delivered. It ends early once the tagged fragment exists
        // and is current.
        for (int i = 0; i < 300 && (FragmentHelper.findFragment(main, tag) == null || !tag.equals(main.currentTag)); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After a timeout these asserts report which of the two conditions failed.
        assertNotNull(FragmentHelper.findFragment(main, tag));
        assertEquals(tag, main.currentTag);
    }
}
