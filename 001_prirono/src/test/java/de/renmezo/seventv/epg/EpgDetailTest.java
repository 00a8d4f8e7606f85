package de.renmezo.seventv.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.EPGDefaultDetailActivity;
import de.renmezo.seventv.activities.SubVideoActivity;
import de.renmezo.seventv.core.DataFetcherFactory;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.models.epg.EPGItem;
import de.renmezo.seventv.user.UserManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * EPG detail behind the expiry check: the programme's detail comes from a content server on this
 * machine (the channel's detail link), the reminder toggles through the profile service
 * (127.0.0.1:8080) and play opens the programme's video.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MegaApplication.class)
public class EpgDetailTest {

    /**
     * Serves the detail JSON; both servers are shut down after each test.
     */
    private final MockWebServer content = new MockWebServer();
    private final MockWebServer profile = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        content.shutdown();
        profile.shutdown();
    }

    @Test
    public void detailLoadsReminderTogglesAndPlayOpensTheVideo() throws Exception {
        // The programme starts one hour (3,600,000 ms) from now, and "to" adds 30 minutes
        // (1,800,000 ms).
        long from = System.currentTimeMillis() + 3600000L;
        content.enqueue(new MockResponse().setBody("{\"id\":\"1\",\"event_id\":\"42\",\"title\":\"Show\",\"sub\":\"Part 1\","
                + "\"link\":\"mega://video/1\",\"from\":" + from + ",\"to\":" + (from + 1800000L) + ",\"info\":\"About it\"}"));
        // Port 0 lets the system pick a free port, which is read back through getPort when the url
        // is built.
        content.start(InetAddress.getByName("127.0.0.1"), 0);
        // A single empty JSON reply answers the reminder post.
        profile.enqueue(new MockResponse().setBody("{}"));
        profile.start(InetAddress.getByName("127.0.0.1"), 8080);
        EPGDefaultDetailActivity activity = Robolectric.buildActivity(EPGDefaultDetailActivity.class).create().start().get();
        // The user must be initialised and enabled, and push switched on, before the reminder tap.
        UserManager.getInstance().init(activity);
        UserManager.getInstance().setUserStatus("enabled");
        MegaApplication.getDefaultPreferences(activity).edit().putBoolean(activity.getString(R.string.settings_push_key_default), true).commit();

        // A final list lets the anonymous listener hand back results that the test thread polls.
        final List<CommunicationEvent> events = new ArrayList<CommunicationEvent>();
        // The fetcher deserialises the body into EPGItem; event_id 42 is the number the reminder
        // post must carry.
        new DataFetcherFactory(activity).createFetcher().fetchData("http://127.0.0.1:" + content.getPort() + "/epg/detail/1", new FetchListener() {
            @Override
            public void onFetchDataFinished(CommunicationEvent event) {
                events.add(event);
            }
        }, EPGItem.class);
        waitFor(events, 1);
        EPGItem item = (EPGItem) events.get(0).getResult();

        EpgDetailFragment fragment = EpgDetailFragment.newInstance(false);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // The data is set after the add is committed but before executePendingTransactions creates
        // the view, and updateEpgData runs once the view exists.
        fragment.setEpgData(item, null);
        activity.getSupportFragmentManager().executePendingTransactions();
        fragment.updateEpgData(item, "ch", false);

        TextView reminder = (TextView) fragment.getView().findViewById(R.id.txt_remember_me);
        // The title "Show" is displayed upper-cased.
        assertEquals("SHOW", ((TextView) fragment.getView().findViewById(R.id.txt_title)).getText().toString());
        assertEquals("About it", ((TextView) fragment.getView().findViewById(R.id.txt_description)).getText().toString());
        assertEquals(activity.getString(R.string.remember_me), reminder.getText().toString());

        fragment.getView().findViewById(R.id.group_remember_golive).performClick();
        // Waits up to 200 × 20 ms (4 s) for the reminder state to change, idling the main looper.
        for (int i = 0; i < 200 && !fragment.getHasReminder(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        com.squareup.okhttp.mockwebserver.RecordedRequest post = profile.takeRequest();
        String body = post.getBody().readUtf8();
        // The post body must name the programme as "epg_42", built from its event_id; the path and
        // body form the failure message.
        assertTrue(post.getPath() + body, body.contains("\"epg_42\""));
        assertTrue(fragment.getHasReminder());
        assertEquals(activity.getString(R.string.remember_me_on), reminder.getText().toString());

        // Clears earlier started activities so the next one read is the one the play tap starts.
        shadowOf(activity).clearNextStartedActivities();
        fragment.getView().findViewById(R.id.img_epg_detail).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubVideoActivity.class.getName(), play.getComponent().getClassName());
    }

    /**
     * Polls up to 200 × 20 ms and returns without failing if the size is never reached; the
     * caller's get(0) then fails.
     */
    private static void waitFor(List<?> list, int size) throws InterruptedException {
        for (int i = 0; i < 200 && list.size() < size; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
