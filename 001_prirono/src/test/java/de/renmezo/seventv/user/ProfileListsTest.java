package de.renmezo.seventv.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import de.renmezo.seventv.models.profile.ProfileShowItem;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The user's lists behind the expiry check, read from the profile service on this machine
 * (base_url_profile, 127.0.0.1:8080): the history with its resume positions.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileListsTest {

    private final MockWebServer server = new MockWebServer();
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<CommunicationEvent> events = Collections.synchronizedList(new ArrayList<CommunicationEvent>());

    @Before
    public void setUp() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 8080);
        UserManager.getInstance().init(context);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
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

        assertEquals("/profile/history", server.takeRequest().getPath());
        List<ProfileShowItem> shows = ((ProfileShowItem.ProfileShowIdList) events.get(0).getResult()).getShowItems();
        assertEquals(2, shows.size());
        assertEquals(0.5f, shows.get(0).getActivityPositionAsFloat(), 0f);
        assertEquals(-1f, shows.get(1).getActivityPositionAsFloat(), 0f);
    }
}
