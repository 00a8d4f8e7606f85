/*
 * One test serves an EPG page and the programmes of two channels from a local server on 8080. It
 * opens the page from MainActivity's left menu and waits until both channel rows are filled. It
 * then checks the rows' widths and positions, measured in minutes of
 * R.dimen.epg_duration_multiplier pixels each. It then checks the prime-time and now scroll
 * buttons, and that the EpgNowTicker leaves the EventBus when the activity is destroyed. Programme
 * times are relative to a single captured now, so the expected positions follow from it.
 */
package de.renmezo.seventv.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ListView;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import de.greenrobot.event.EventBus;
import de.obvovan.myvideo.R;
import de.renmezo.seventv.BehindCheck;
import de.renmezo.seventv.activities.MainActivity;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.menu.MenuRepository;
import de.renmezo.seventv.models.MenuBar;
import de.renmezo.seventv.ui.DateFormatUtils;
import de.renmezo.seventv.ui.FragmentHelper;
import de.renmezo.seventv.views.EpgItemView;

import java.net.InetAddress;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * EPG overview behind the expiry check, opened from the menu: each channel's programme (EPGChannel
 * JSON from the content server on this machine, fetched by the app's EPG cache) lays out in rows
 * with the now line beside the channel bar; the header scrolls to prime time and back to now; the
 * now line's ticker is let go when the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class EpgOverviewTest {

    /**
     * Menu links are absolute and use the same host and port that the server binds to.
     */
    private static final String BASE = "http://127.0.0.1:8080/";

    @Test
    public void programmesLayOutWithTheNowLineAndScroll() throws Exception {
        final long now = System.currentTimeMillis();
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // /epg.json returns the page itself. /epg/seven returns News, from 1 minute before
                // now to 20 minutes after. Every other path, here /epg/six, returns Film, from 2
                // minutes before now to 28 minutes after, 30 minutes in all.
                return new MockResponse().setBody(path.equals("/epg.json") ? "{\"screen\":{\"type\":\"EPGOverview\",\"title\":\"TV\",\"screen_objects\":[]}}"
                        : path.equals("/epg/seven") ? channel(now - 60000L, now + 1200000L, "News") : channel(now - 120000L, now + 1680000L, "Film"));
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 8080);
        BehindCheck.newProcess();
        MegaApplication app = BehindCheck.startApp();
        app.setConsentGiven(true);
        // Channel 1 has an EPG link but no menu items, and it still gets a row.
        MenuBar menuBar = new ObjectMapper().readValue("{\"selected_channel\":\"0\",\"channels\":["
                + "{\"channel_id\":\"0\",\"channel_name\":\"seven\",\"epg_link\":\"" + BASE + "epg/seven\",\"menu_items\":["
                + "{\"displayName\":\"TV\",\"link\":\"" + BASE + "epg.json\",\"link_type\":\"page\"}]},"
                + "{\"channel_id\":\"1\",\"channel_name\":\"six\",\"epg_link\":\"" + BASE + "epg/six\"}]}", MenuBar.class);
        MenuRepository.getInstance(app).postMenuBar(menuBar);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra(MenuBar.KEY, menuBar)).create().start().visible();
        MainActivity activity = controller.get();
        BehindCheck.resume(activity);
        // The activity is registered on the bus by hand and unregistered in the finally block,
        // whatever happens in between.
        EventBus.getDefault().register(activity);
        ListView menu = (ListView) activity.getLeftMenu().getView().findViewById(R.id.list);
        ViewGroup rows;
        try {
            menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
            // The loop waits until container_epg exists, has two rows and the second row has a
            // child, for at most 300 rounds of 20 ms.
            for (int i = 0; i < 300 && (activity.findViewById(R.id.container_epg) == null
                    || ((ViewGroup) activity.findViewById(R.id.container_epg)).getChildCount() < 2
                    || ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.container_epg)).getChildAt(1)).getChildCount() == 0); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            rows = (ViewGroup) activity.findViewById(R.id.container_epg);
        } finally {
            EventBus.getDefault().unregister(activity);
            // The server is shut down before the asserts, so the checks below work only on data
            // that is already loaded.
            server.shutdown();
        }
        assertEquals(2, rows.getChildCount());
        // The first item in row 1 is channel six's programme, Film.
        EpgItemView film = (EpgItemView) ((ViewGroup) rows.getChildAt(1)).getChildAt(0);
        assertEquals("six", film.getChannelIdentifier());
        assertTrue(film.getText().toString().endsWith(" Film"));
        int minute = activity.getResources().getDimensionPixelSize(R.dimen.epg_duration_multiplier);
        // Film runs from now - 120000 to now + 1680000, which is 1800000 ms, or 30 minutes, so its
        // width is 30 minute units.
        assertEquals(30 * minute, film.getLayoutParams().width);
        Calendar midnight = Calendar.getInstance();
        // Formatting the date of now and parsing it back as yyyy-MM-dd gives local midnight of
        // that day.
        midnight.setTime(DateFormatUtils.parseDate(DateFormatUtils.formatDate(new Date(now)), "yyyy-MM-dd"));
        // Minutes since midnight are truncated before scaling. For example, 10:30 gives 630 *
        // minute. The asserts allow one minute of slack for this.
        int nowX = (int) ((now - midnight.getTimeInMillis()) / 60000L) * minute;
        // Film starts 2 minutes before now, so it sits two minute units to the left of the now
        // line.
        assertEquals(nowX - 2 * minute, film.getX(), minute);
        View root = activity.findViewById(R.id.root_epg_overview);
        assertEquals(nowX, root.findViewById(R.id.epg_now_indicator).getX(), minute);
        // The separator beside the channel bar must be as tall as the channel column.
        assertEquals(root.findViewById(R.id.container_channels).getHeight(), root.findViewById(R.id.channel_separator).getHeight());

        HorizontalScrollView scroll = (HorizontalScrollView) root.findViewById(R.id.epg_overview_horizontal_scrollview);
        root.findViewById(R.id.txt_primetime).performClick();
        settle(scroll);
        // Prime time is 20:15, which is 1215 minutes. Subtracting half the view width centres it
        // on screen.
        int primeX = (20 * 60 + 15) * minute - scroll.getWidth() / 2;
        // The scroll can't go past the content width minus the view width, so the expected value
        // is clamped there.
        assertEquals(Math.min(primeX, scroll.getChildAt(0).getWidth() - scroll.getWidth()), scroll.getScrollX(), minute);
        root.findViewById(R.id.txt_now).performClick();
        settle(scroll);
        // Near midnight, centring on now would give a negative position, so the expected value is
        // clamped at 0.
        assertEquals(Math.max(0, nowX - scroll.getWidth() / 2), scroll.getScrollX(), minute);

        EpgNowTicker ticker = ((EpgFragment) FragmentHelper.findFragment(activity, BASE + "epg.json")).getController().getNowIndicator();
        assertTrue(EventBus.getDefault().isRegistered(ticker));
        // Taking the activity through pause, stop and destroy must unregister the ticker from the
        // bus.
        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(ticker));
    }

    private static String channel(long from, long to, String title) {
        String date = DateFormatUtils.formatDate(new Date(from));
        // epg_date is the day of from. The detail URL points at port 8765, which this test never
        // queries.
        return "{\"fetch_epg_detail_url\":\"http://127.0.0.1:8765/epg/detail/\",\"epg_days\":[{\"title\":\"Today\",\"epg_date\":\"" + date
                + "\",\"epg_items\":[{\"id\":\"1\",\"event_id\":\"42\",\"title\":\"" + title + "\",\"from\":" + from + ",\"to\":" + to + "}]}]}";
    }

    private static void settle(HorizontalScrollView scroll) {
        // Two seconds of looper time let the smooth scroll run. computeScroll then applies the
        // scroller's position before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        scroll.computeScroll();
    }
}
