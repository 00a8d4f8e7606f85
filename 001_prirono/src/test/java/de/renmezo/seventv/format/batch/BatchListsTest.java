package de.renmezo.seventv.format.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.BehindCheck;
import de.renmezo.seventv.activities.MainActivity;
import de.renmezo.seventv.models.videoitem.VideoItem;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.screens.ScreenHost;

import it.sephiroth.android.library.widget.HListView;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A lazy sushi bar shows its first videos and, near its end, fetches its next batch from its fetch
 * url (127.0.0.1:8080) and appends it; an empty batch ends the list, so no further batch is
 * fetched.
 */
@RunWith(RobolectricTestRunner.class)
public class BatchListsTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Synchronised because the dispatcher adds paths on the server's thread while the test reads
     * them.
     */
    private final List<String> paths = Collections.synchronizedList(new ArrayList<String>());

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void sushiBarLoadsItsNextBatchUntilAnEmptyOne() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                // The match is on "page=2&", so only /latest?page=2&size=1 gets a video; every
                // other page is empty.
                String objects = request.getPath().contains("page=2&") ? "[{\"type\":\"video_item\",\"video_title\":\"Clip 2\",\"link\":\"mega://v2\"}]" : "[]";
                return new MockResponse().setHeader("Content-Type", "application/json").setBody("{\"objects\":" + objects + "}");
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 8080);
        BehindCheck.startApp();
        MainActivity activity = ScreenHost.openMain();
        // total_count 3 and batch_size 1 with one video already present means two more are
        // expected, one per request.
        BaseScreenModelFragment page = ScreenHost.show(activity, "{\"type\":\"BasicPage\",\"title\":\"Clips\",\"screen_objects\":["
                + "{\"type\":\"sushi_bar\",\"title\":\"Latest\",\"total_count\":3,\"batch_size\":1,\"lazy_loading\":true,\"fetch_url\":\"http://127.0.0.1:8080/latest\","
                + "\"screen_objects\":[{\"type\":\"video_item\",\"video_title\":\"Clip 1\",\"link\":\"mega://v1\"}]}]}");
        // The sushi bar is the page's first child fragment.
        Fragment sushiBar = page.getChildFragmentManager().getFragments().get(0);
        assertTrue(ScreenHost.texts(sushiBar.getView()).contains("Clip 1"));
        HListView list = (HListView) sushiBar.getView().findViewById(R.id.sushibar_list);

        ListAdapter adapter = list.getAdapter();
        // No scroll is needed for page 2: one request is made and the count reaches 2 (Clip 1 and
        // Clip 2).
        await(adapter, 1, 2);
        assertEquals("Clip 2", ((VideoItem) adapter.getItem(1)).getVideoTitle());

        // the user swipes along the list: the next batch is empty, and the list ends there
        list.scrollBy(10, 0);
        await(adapter, 2, 2);
        // A further scroll makes no new request, which the two-entry path list below confirms.
        list.scrollBy(10, 0);
        await(adapter, 2, 2);
        assertEquals("[/latest?page=2&size=1, /latest?page=3&size=1]", paths.toString());
    }

    private void await(ListAdapter adapter, int requests, int count) throws InterruptedException {
        // Polls up to 100 × 20 ms (2 s) while fewer than the expected requests were seen or the
        // last adapter item is still a LoadingItem.
        for (int i = 0; i < 100 && (paths.size() < requests || adapter.getItem(adapter.getCount() - 1) instanceof VideoItemBatchAdapter.LoadingItem); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked after the loop whether or not it timed out, so a missing batch shows up as a
        // wrong count.
        assertEquals(count, adapter.getCount());
    }
}
