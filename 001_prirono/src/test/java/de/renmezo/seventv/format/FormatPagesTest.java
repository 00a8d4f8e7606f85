package de.renmezo.seventv.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import de.greenrobot.event.EventBus;
import de.obvovan.myvideo.R;
import de.renmezo.seventv.BehindCheck;
import de.renmezo.seventv.activities.MainActivity;
import de.renmezo.seventv.activities.SubActivity;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.models.MenuBar;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.screens.ScreenHost;

import java.net.InetAddress;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The format overview from the menu (behind the expiry check, screen from 127.0.0.1:8080) lists a
 * grid page's formats; a tapped format opens its format page in a sub screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FormatPagesTest {

    /**
     * Shut down after each test so port 8080 is free again.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void formatGridListsFormatsAndOpensTheTappedOne() throws Exception {
        // One queued reply answers the first request whatever its path: FormatGrid, then
        // PageWheel, then grid_page, then two format items.
        server.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody("{\"screen\":{\"type\":\"FormatGrid\",\"title\":\"Formats\","
                + "\"screen_objects\":[{\"type\":\"PageWheel\",\"selected_screen_object_index\":0,\"screen_objects\":[{\"type\":\"grid_page\",\"title\":\"A-Z\","
                + "\"screen_objects\":[{\"type\":\"format_item\",\"title\":\"Format A\",\"link\":\"http://127.0.0.1:8080/format/a\"},"
                + "{\"type\":\"format_item\",\"title\":\"Format B\",\"link\":\"http://127.0.0.1:8080/format/b\"}]}]}]}}"));
        server.start(InetAddress.getByName("127.0.0.1"), 8080);
        MegaApplication app = BehindCheck.startApp();
        app.setConsentGiven(true);
        MenuBar menuBar = new ObjectMapper().readValue("{\"selected_channel\":\"0\",\"channels\":[{\"channel_id\":\"0\",\"channel_name\":\"seven\","
                + "\"menu_items\":[{\"displayName\":\"Formats\",\"link\":\"http://127.0.0.1:8080/formats.json\",\"link_type\":\"page\"}]}]}", MenuBar.class);
        // visible() attaches the window so the list lays out rows that getChildAt can return.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra(MenuBar.KEY, menuBar))
                .create().start().visible().get();
        BehindCheck.resume(main);
        // main is registered on the default EventBus so that the posted menu item reaches it.
        EventBus.getDefault().register(main);
        EventBus.getDefault().post(menuBar.getMenuById(0).getMenuItems().get(0));
        View holder = main.findViewById(R.id.content_holder);
        // Up to 300 × 20 ms, idling the main looper until "Format B" is rendered.
        for (int i = 0; i < 300 && !ScreenHost.texts(holder).contains("Format B"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        ListView list = (ListView) holder.findViewById(R.id.scrollstate_list);
        // Two format items give two rows.
        assertEquals(2, list.getCount());
        View row = list.getChildAt(1);
        assertTrue(ScreenHost.texts(row).contains("Format B"));
        // Position 1 with id 1 is the second item, Format B.
        list.performItemClick(row, 1, 1);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SubActivity.class.getName(), opened.getComponent().getClassName());
        // The tapped item's link travels in the "sub screen link" extra.
        assertEquals("http://127.0.0.1:8080/format/b", opened.getStringExtra("sub screen link"));
    }

    @Test
    public void favoritesPageOfAUserWhoIsNotSignedInShowsThePlaceholder() throws Exception {
        // This test starts no server and does not call BehindCheck.startApp; ScreenHost supplies
        // the activity and shows the screen.
        MainActivity main = ScreenHost.openMain();
        // The landings hold only a SettingsController entry.
        ScreenHost.cacheLandings("{\"SettingsController\":{\"emptyMessageIcon\":\"settings\"}}");
        BaseScreenModelFragment grid = ScreenHost.show(main, "{\"type\":\"FormatGrid\",\"title\":\"Formats\",\"screen_objects\":[{\"type\":\"PageWheel\","
                + "\"selected_screen_object_index\":0,\"screen_objects\":[{\"type\":\"profile_favorite_page\",\"title\":\"Favorites\"}]}]}");
        // The favourites placeholder becomes visible for a profile_favorite_page.
        assertEquals(View.VISIBLE, grid.getView().findViewById(R.id.placeholder_favs).getVisibility());
    }
}
