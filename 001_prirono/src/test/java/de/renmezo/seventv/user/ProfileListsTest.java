/*
 * Exercises UserManager's favourites, reminders, watch later, player position and history
 * delegates against one local mock server. Every callback result goes into one shared synchronized
 * list. setUp calls BehindCheck.newProcess, binds the server's fixed port and initialises
 * UserManager with the application context, in that order. Results come back through the main
 * looper, so await sleeps and drains the looper until enough events have arrived. The first test
 * answers by path through a dispatcher and records each method, path and body; the second uses one
 * queued response.
 */
package de.renmezo.seventv.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.pushio.manager.b_2;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import de.renmezo.seventv.BehindCheck;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.models.profile.ProfileShowItem;
import de.renmezo.seventv.models.profile.ProfileVideoPosition;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The user's lists behind the expiry check, read from the profile service on this machine
 * (base_url_profile, 127.0.0.1:8080): the history with its resume positions; favourites and
 * reminders with their push channels, watch later and the resume position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MegaApplication.class)
public class ProfileListsTest {

    private final MockWebServer server = new MockWebServer();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because listener callbacks and the test thread both touch it. It is filled by
     * collect and by the history test's own listener.
     */
    private final List<CommunicationEvent> events = Collections.synchronizedList(new ArrayList<CommunicationEvent>());

    @Before
    public void setUp() throws Exception {
        BehindCheck.newProcess();
        server.start(InetAddress.getByName("127.0.0.1"), 8080);
        UserManager.getInstance().init(context);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * One listener is reused for every call in the first test, so events holds results in arrival
     * order and await(n) counts across all calls.
     */
    private final FetchListener collect = new FetchListener() {
        @Override
        public void onFetchDataFinished(CommunicationEvent event) {
            events.add(event);
        }
    };

    /**
     * Returns after count events or about four seconds (200 rounds of 20 ms), whichever comes
     * first. It never fails on timeout, so a shortfall shows up in the assertions that follow.
     */
    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 200 && events.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void listsReachTheProfileServiceAndTheirPushChannels() throws Exception {
        BehindCheck.startPush((MegaApplication) context);
        // Keyed by method and path without the query, so a repeated call to the same endpoint
        // overwrites the earlier body and only the last one is kept.
        final Map<String, String> bodies = new TreeMap<String, String>();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Drops everything from the first '?', so a path such as /profile/favorites?x=1 is
                // keyed as /profile/favorites.
                String path = request.getPath().replaceAll("\\?.*", "");
                bodies.put(request.getMethod() + " " + path, request.getBody().readUtf8());
                // Checks run in order, and anything that matches none of them falls through to the
                // position body. For example, PUT /profile/activity/playerposition/v1 ends in
                // neither suffix and has no /watchlists/, so it gets {"position":12.5}.
                if (path.endsWith("/favorites")) {
                    return new MockResponse().setBody("{\"formats\":[{\"formatId\":\"f1\",\"channelReference\":\"ch\"}],\"count\":1}");
                } else if (path.endsWith("/reminders")) {
                    return new MockResponse().setBody("{\"entries\":[{\"eventId\":\"epg_42\",\"eventStartTime\":\"t\"}]}");
                } else if (path.contains("/watchlists/")) {
                    return new MockResponse().setBody("{\"entries\":[{\"showId\":\"v1\"}]}");
                }
                return new MockResponse().setBody("{\"position\":12.5}");
            }
        });
        UserManager users = UserManager.getInstance();

        users.getFavoritesDelegate().postFormat("f1", collect);
        await(1);
        // Waits for a GET /profile/reminders that none of the test's own calls makes. The app has
        // to issue it after the favourite is posted, before the test continues.
        for (int i = 0; i < 100 && !bodies.containsKey("GET /profile/reminders"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // These two calls add the second and third events, and await(3) counts them together with
        // the favourite's event. The get is issued only afterwards, so its result is the fourth
        // event.
        users.getWatchLaterDelegate().addShow(context, collect, "v1", 3, true);
        users.getActivityDelegate().putPlayerposition(collect, "v1", 12.5f);
        await(3);
        users.getActivityDelegate().getPlayerposition(collect, "v1");
        await(4);

        // Sorting makes the comparison independent of order. The expected values are the
        // reminder's eventId and the favourite's formatId with a format_ prefix.
        assertEquals(Arrays.asList("epg_42", "format_f1"), sorted(b_2.L(context).qh()));
        assertEquals(1, users.getFavoritesDelegate().getFormatIds().size());
        // Only the start of the body is fixed, since the channelReference value is not set here.
        assertTrue(bodies.get("POST /profile/favorites").startsWith("{\"formatId\":\"f1\",\"channelReference\":"));
        // The position 3 passed to addShow goes out as the string "3".
        assertTrue(bodies.get("POST /profile/watchlists/default").startsWith("{\"showId\":\"v1\",\"position\":\"3\",\"appId\":"));
        assertEquals("{\"position\":12.5}", bodies.get("PUT /profile/activity/playerposition/v1"));
        // Stays -1 if no event carries a ProfileVideoPosition; if several do, the last one wins.
        float resumed = -1f;
        for (CommunicationEvent event : events) {
            if (event.getResult() instanceof ProfileVideoPosition) {
                resumed = ((ProfileVideoPosition) event.getResult()).getPositionAsFloat();
            }
        }
        assertEquals(12.5f, resumed, 0f);
    }

    /**
     * Sorts the given list in place and returns the same list, so the caller's list has to be
     * modifiable.
     */
    private static List<String> sorted(List<String> list) {
        Collections.sort(list);
        return list;
    }

    @Test
    public void historyListsTheShowsWithTheirPositions() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"entries\":[{\"showId\":\"v1\",\"timestamp\":\"t\",\"appId\":\"a\",\"activity_position\":\"0.5\"},{\"showId\":\"v2\"}]}"));

        UserManager.getInstance().getHistoryDelegate().get(new FetchListener() {
            @Override
            public void onFetchDataFinished(CommunicationEvent event) {
                events.add(event);
            }
        });
        for (int i = 0; i < 200 && events.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // takeRequest blocks until a request has arrived. The path has to be exactly
        // /profile/history, with no query string.
        assertEquals("/profile/history", server.takeRequest().getPath());
        List<ProfileShowItem> shows = ((ProfileShowItem.ProfileShowIdList) events.get(0).getResult()).getShowItems();
        assertEquals(2, shows.size());
        assertEquals(0.5f, shows.get(0).getActivityPositionAsFloat(), 0f);
        // The second entry has no activity_position, and it reads back as -1.
        assertEquals(-1f, shows.get(1).getActivityPositionAsFloat(), 0f);
    }
}
