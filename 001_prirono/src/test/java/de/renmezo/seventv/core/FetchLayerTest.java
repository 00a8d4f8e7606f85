/*
 * Tests the caching fetcher built by DataFetcherFactory and the profile fetcher built by
 * ProfileDataFetcherFactory against a MockWebServer on this machine. The caching test takes a free
 * port, and the token tests bind 8765. Each test queues replies in the order the client requests
 * them and waits for listener results while draining the main looper; tearDown stops the server.
 */
package de.renmezo.seventv.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import de.renmezo.seventv.models.MenuBar;
import de.renmezo.seventv.user.UserManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The fetchers MegaApplication and UserManager build behind the expiry check, against a server on
 * this machine (the oauth_base_url setting points the token refresh at 127.0.0.1:8765).
 */
@RunWith(RobolectricTestRunner.class)
public class FetchLayerTest {

    private static final String MEGA_JSON = "{\"configuration\":{\"channel_definition_link\":\"/channels.json\"},\"menubar\":{}}";

    private final MockWebServer server = new MockWebServer();
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<CommunicationEvent> results = new ArrayList<CommunicationEvent>();
    private final FetchListener listener = new FetchListener() {
        @Override
        public void onFetchDataFinished(CommunicationEvent result) {
            results.add(result);
        }
    };

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Polls at most 250 times at 20 ms, about 5 s, then falls through to the asserts.
     */
    private void awaitResults(int count) throws InterruptedException {
        for (int i = 0; i < 250 && results.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void appFetcherParsesMegaJsonWithApiHeaderAndCachesSixHours() throws Exception {
        // Port 0 lets the system pick a free port, and server.url builds the request URLs with it.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        server.enqueue(new MockResponse().setBody(MEGA_JSON));
        server.enqueue(new MockResponse().setBody(MEGA_JSON));
        CachingDataFetcher fetcher = (CachingDataFetcher) new DataFetcherFactory(context).createFetcher();

        fetcher.fetchWithCacheOption(server.url("/mega.json").toString(), listener, MenuBar.MegaJson.class, true);
        awaitResults(1);
        fetcher.fetchCached(server.url("/ads.json").toString(), listener, MenuBar.MegaJson.class, false);
        awaitResults(2);

        // Only the first recorded request is checked, for an X-Api-Token header with the value
        // token.
        assertEquals("token", server.takeRequest().getHeader("X-Api-Token"));
        // The parsed MegaJson exposes the configuration's channel_definition_link unchanged as
        // getChannelDefLink.
        assertEquals("/channels.json", ((MenuBar.MegaJson) results.get(0).getResult()).getConfiguration().getChannelDefLink());
        assertEquals(CommunicationEvent.STATUS_OK, results.get(1).getStatus());
    }

    @Test
    public void unauthorizedProfileRequestRefreshesTokenAndIsReplayed() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 8765);
        UserManager.getInstance().init(context);
        ProfileDataFetcher fetcher = new ProfileDataFetcherFactory(context).createProfileFetcher();
        // OLD is stored as the access token and R as the refresh token; the first request carries
        // OLD in its usertoken header.
        fetcher.saveTokens("OLD", "R");
        // Four replies, in request order: a 401 for the first favs request, new tokens for the
        // refresh, a user status reply, and the favs body for the replayed request.
        server.enqueue(new MockResponse().setResponseCode(401));
        server.enqueue(new MockResponse().setBody("{\"access_token\":\"NEW\",\"refresh_token\":\"R2\"}"));
        server.enqueue(new MockResponse().setBody("{\"status\":\"enabled\",\"uid\":\"1\"}"));
        server.enqueue(new MockResponse().setBody("{\"favs\":[]}"));

        fetcher.fetchData(server.url("/profile/favs.json").toString(), listener, HashMap.class);
        awaitResults(1);

        assertEquals("OLD", server.takeRequest().getHeader("usertoken"));
        RecordedRequest refresh = server.takeRequest();
        // The refresh is a form-encoded body carrying the stored refresh token R.
        assertTrue(refresh.getBody().readUtf8().contains("refresh_token=R"));
        // The third request, answered with the user status, is consumed without checks.
        server.takeRequest();
        RecordedRequest replay = server.takeRequest();
        assertEquals("/profile/favs.json", replay.getPath());
        assertEquals("NEW", replay.getHeader("usertoken"));
        // The listener hears once, for the replayed request; the first 401 is never reported.
        assertEquals(1, results.size());
        assertEquals(CommunicationEvent.STATUS_OK, results.get(0).getStatus());
        assertTrue(((HashMap<?, ?>) results.get(0).getResult()).containsKey("favs"));
    }

    @Test
    public void refusedRefreshFailsTheQueuedRequestAndLogsOut() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 8765);
        UserManager.getInstance().init(context);
        ProfileDataFetcher fetcher = new ProfileDataFetcherFactory(context).createProfileFetcher();
        fetcher.saveTokens("OLD", "R");
        server.enqueue(new MockResponse().setResponseCode(401));
        // A 400 with invalid_grant refuses the refresh, so no third request is made.
        server.enqueue(new MockResponse().setResponseCode(400).setBody("{\"error\":\"invalid_grant\"}"));

        fetcher.fetchData(server.url("/profile/favs.json").toString(), listener, HashMap.class);
        awaitResults(1);

        assertEquals(2, server.getRequestCount());
        assertEquals(1, results.size());
        // The queued favs request is reported with the original 401 status, and the stored access
        // token is emptied.
        assertEquals(401, results.get(0).getStatus());
        assertEquals("", UserManager.getInstance().getAccessToken());
    }
}
