/*
 * The first test runs a real fetch: a MockWebServer answers one JSON request on a fixed local
 * port, the app's fetcher reports back on the main looper, and the collected event goes to
 * ShareHelper, which opens the chooser. The second test binds share buttons for a live item and a
 * normal item with ShareClickHelper, then gives ShareHelper an answer with no video link. Each
 * test instance creates its own activity, which serves as the context for strings, views and
 * started intents.
 */
package de.renmezo.seventv.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.core.DataFetcherFactory;
import de.renmezo.seventv.models.ScreenObject;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Share behind the expiry check: the app's own fetcher reads the share link from the content server
 * on this machine (share_url, 127.0.0.1:8765) and the share helper opens the chooser with it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Created but not started; enough for getString, views and recording which activities are
     * started.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).create().get();

    @Test
    public void fetchesTheShareLinkAndOpensTheChooser() throws Exception {
        MockWebServer server = new MockWebServer();
        // Queued before start; this one response holds the video_link the chooser text must
        // contain.
        server.enqueue(new MockResponse().setBody("{\"video_link\":\"http://127.0.0.1/v/42\"}"));
        // Bound to the fixed port the share_url resource points at; if that port is taken, start
        // fails.
        server.start(InetAddress.getByName("127.0.0.1"), 8765);
        // Final so the anonymous listener can add to it from its callback.
        final List<CommunicationEvent> events = new ArrayList<CommunicationEvent>();
        try {
            // share_url is a format string with two slots, here the API version "v1" and the id
            // "42", which gives the request path "/api/v1/share/42" checked below.
            String url = String.format(activity.getString(R.string.share_url), "v1", "42");
            new DataFetcherFactory(activity).createFetcher().fetchData(url, new FetchListener() {
                @Override
                public void onFetchDataFinished(CommunicationEvent event) {
                    events.add(event);
                }
            }, Object.class);
            // Waits up to about four seconds, 200 rounds of 20 ms, draining the main looper each
            // round so a posted callback can run.
            for (int i = 0; i < 200 && events.isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("/api/v1/share/42", server.takeRequest().getPath());
        } finally {
            server.shutdown();
        }

        // If no event arrived in time, get(0) throws IndexOutOfBoundsException here.
        ShareHelper.onShareUrlFetched(activity, "Clip", events.get(0));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The fetched link sits between blank lines in the shared text.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("\n\nhttp://127.0.0.1/v/42\n\n"));
        assertEquals(activity.getString(R.string.app_name) + " - Clip", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void liveItemsHideTheButtonAndALinklessAnswerSharesTheTitle() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        View live = new View(activity);
        // A live_video_item makes the button INVISIBLE, so it keeps its space in the layout.
        ShareClickHelper.bindShareButton(mapper.readValue("{\"type\":\"live_video_item\"}", ScreenObject.class), live, activity, "");
        assertEquals(View.INVISIBLE, live.getVisibility());
        View button = new View(activity);
        ShareClickHelper.bindShareButton(mapper.readValue("{\"type\":\"video_item\",\"id\":\"42\",\"video_title\":\"Clip\"}", ScreenObject.class), button, activity, "");
        // Lets two seconds of posted main-looper work run before the click.
        shadowOf(Looper.getMainLooper()).idleFor(2, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(button.performClick());
        // After the click the button is disabled.
        assertFalse(button.isEnabled());

        CommunicationEvent event = new CommunicationEvent();
        // An empty map as the result has no video_link, so the title "Clip" appears between the
        // blank lines in its place.
        event.setResult(new java.util.LinkedHashMap<String, String>());
        ShareHelper.onShareUrlFetched(activity, "Clip", event);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("\n\nClip\n\n"));
    }
}
