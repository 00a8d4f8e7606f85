package de.renmezo.seventv.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import de.greenrobot.event.EventBus;
import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.SubActivity;
import de.renmezo.seventv.core.ChannelManager;
import de.renmezo.seventv.core.DataFetcherFactory;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.events.ChannelEvents;
import de.renmezo.seventv.models.MenuBar;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.models.epg.EPGChannel;
import de.renmezo.seventv.models.epg.EPGItem;
import de.renmezo.seventv.ui.DateFormatUtils;
import de.renmezo.seventv.views.EpgItemView;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.selsavik.android.lib.datadownloading.DataFetcher;
import net.selsavik.android.lib.datadownloading.DownloadParameters;
import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * EPG overview behind the expiry check: each channel's programme (EPGChannel JSON from the content
 * server on this machine, read by the app's own fetcher and handed to the cache as its fetch would)
 * lays out in rows with the now line; the header scrolls to prime time and back to now.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MegaApplication.class)
public class EpgOverviewTest {

    @Test
    public void programmesLayOutWithTheNowLineAndScroll() throws Exception {
        SubActivity activity = Robolectric.buildActivity(SubActivity.class).create().start().visible().get();
        EpgFragment fragment = (EpgFragment) EpgFragment.newInstance(new ObjectMapper().readValue("{\"type\":\"EPGOverview\"}", Screen.class));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();

        long now = System.currentTimeMillis();
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(channel(now - 60000L, now + 1200000L, "News")));
        server.enqueue(new MockResponse().setBody(channel(now - 120000L, now + 1680000L, "Film")));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        String base = "http://127.0.0.1:" + server.getPort() + "/epg/";
        EpgCache cache = EpgCache.getInstance((MegaApplication) activity.getApplication());
        Method fetched = EpgCache.class.getDeclaredMethod("onChannelFetched", String.class, CommunicationEvent.class);
        fetched.setAccessible(true);
        CommunicationEvent seven;
        CommunicationEvent six;
        try {
            seven = fetch(activity, base + "seven");
            six = fetch(activity, base + "six");
        } finally {
            server.shutdown();
        }
        fetched.invoke(cache, "seven", seven);
        fetched.invoke(cache, "six", six);
        MenuBar.MegaJson mega = new ObjectMapper().readValue("{\"menubar\":{\"selected_channel\":\"0\",\"channels\":["
                + "{\"channel_id\":\"0\",\"channel_name\":\"seven\",\"epg_link\":\"" + base + "seven\"},"
                + "{\"channel_id\":\"1\",\"channel_name\":\"six\",\"epg_link\":\"" + base + "six\"}]}}", MenuBar.MegaJson.class);
        ChannelManager.getInstance(activity);
        EventBus.getDefault().post(new ChannelEvents.MenuBarEvent(mega.getMenuBar()));

        ViewGroup rows = (ViewGroup) fragment.getView().findViewById(R.id.container_epg);
        for (int i = 0; i < 200 && (rows.getChildCount() < 2 || ((ViewGroup) rows.getChildAt(1)).getChildCount() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, rows.getChildCount());
        EpgItemView film = (EpgItemView) ((ViewGroup) rows.getChildAt(1)).getChildAt(0);
        assertEquals("six", film.getChannelIdentifier());
        assertTrue(film.getText().toString().endsWith(" Film"));
        int minute = activity.getResources().getDimensionPixelSize(R.dimen.epg_duration_multiplier);
        assertEquals(30 * minute, film.getLayoutParams().width);
        Calendar midnight = Calendar.getInstance();
        midnight.setTime(DateFormatUtils.parseDate(DateFormatUtils.formatDate(new Date(now)), "yyyy-MM-dd"));
        int nowX = (int) ((now - midnight.getTimeInMillis()) / 60000L) * minute;
        assertEquals(nowX - 2 * minute, film.getX(), minute);
        assertEquals(nowX, fragment.getView().findViewById(R.id.epg_now_indicator).getX(), minute);

        View root = fragment.getView();
        HorizontalScrollView scroll = (HorizontalScrollView) root.findViewById(R.id.epg_overview_horizontal_scrollview);
        root.findViewById(R.id.txt_primetime).performClick();
        settle(scroll);
        int primeX = (20 * 60 + 15) * minute - scroll.getWidth() / 2;
        assertEquals(Math.min(primeX, scroll.getChildAt(0).getWidth() - scroll.getWidth()), scroll.getScrollX(), minute);
        root.findViewById(R.id.txt_now).performClick();
        settle(scroll);
        assertEquals(Math.max(0, nowX - scroll.getWidth() / 2), scroll.getScrollX(), minute);
    }

    private static String channel(long from, long to, String title) {
        String date = DateFormatUtils.formatDate(new Date(from));
        return "{\"fetch_epg_detail_url\":\"http://127.0.0.1:8765/epg/detail/\",\"epg_days\":[{\"title\":\"Today\",\"epg_date\":\"" + date
                + "\",\"epg_items\":[{\"id\":\"1\",\"event_id\":\"42\",\"title\":\"" + title + "\",\"from\":" + from + ",\"to\":" + to + "}]}]}";
    }

    private static CommunicationEvent fetch(SubActivity activity, String url) throws InterruptedException {
        final List<CommunicationEvent> events = new ArrayList<CommunicationEvent>();
        DataFetcher fetcher = new DataFetcherFactory(activity).createFetcher();
        fetcher.fetchData(DownloadParameters.createDownloadParams(fetcher, url, new FetchListener() {
            @Override
            public void onFetchDataFinished(CommunicationEvent event) {
                events.add(event);
            }
        }, EPGChannel.class, 0));
        for (int i = 0; i < 200 && events.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(((EPGChannel) events.get(0).getResult()).getEpgDays());
        return events.get(0);
    }

    private static void settle(HorizontalScrollView scroll) {
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        scroll.computeScroll();
    }
}
