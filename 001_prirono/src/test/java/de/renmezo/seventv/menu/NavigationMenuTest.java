package de.renmezo.seventv.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MainActivity;
import de.renmezo.seventv.core.ChannelHistoryTest;
import de.renmezo.seventv.core.ChannelManager;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.models.Configuration;
import de.renmezo.seventv.models.MenuBar;
import de.renmezo.seventv.models.MenuItem;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The main screen as the splash screen hands it over (consent given, the menu bar posted and in
 * the intent): the side menu lists the channel's items and the channel grid, the bar controller
 * opens and closes it, and a pick in the grid switches the channel and its menu.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationMenuTest {

    @Test
    public void menuBindsExpandsCollapsesAndSwitchesChannel() throws Exception {
        MegaApplication app = (MegaApplication) RuntimeEnvironment.getApplication();
        MenuRepository repository = MenuRepository.getInstance(app);
        assertEquals(app.getString(R.string.url_mega_json), repository.getMegaJsonUrl());
        ObjectMapper mapper = new ObjectMapper();
        Configuration config = mapper.readValue("{\"channel_definition_link\":\"/channels.json\"}", Configuration.class);
        assertEquals(app.getString(R.string.base_url) + "channels.json", repository.buildUrl(config));

        MenuBar bar = mapper.readValue(ChannelHistoryTest.MENU_BAR, MenuBar.class);
        ChannelManager.getInstance(app).initDefaultChannel();
        repository.postMenuBar(bar);
        ChannelManager.getInstance(app).setCurrentChannel(bar.getMenuById(0));
        app.setConsentGiven(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra(MenuBar.KEY, bar)).create();
        MainActivity activity = controller.get();
        NavigationMenu menu = activity.getLeftMenu();
        NavigationMenuBarController bar2 = menu.getNavigationBarController();
        ListView list = (ListView) menu.getView().findViewById(R.id.list);
        GridView grid = (GridView) menu.getView().findViewById(R.id.grid_channels);

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Highlights", ((TextView) row.findViewById(R.id.txt_title)).getText().toString());
        assertTrue(row.findViewById(R.id.txt_title).isSelected());
        assertEquals(2, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("Pro", ((TextView) cell.findViewById(R.id.txt_channel_title)).getText().toString());

        View content = activity.findViewById(R.id.group_content_holder);
        bar2.expand(false, false, true);
        assertEquals(bar2.getExpandedOffset(), content.getTranslationX(), 0f);
        bar2.collapse(false, false, false);
        assertEquals(bar2.getCollapsedOffset(), content.getTranslationX(), 0f);
        bar2.expandChannelSwitch(false, false);
        assertTrue(bar2.isExpanded() && bar2.isChannelSwitchExpanded());

        grid.performItemClick(cell, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(bar2.isExpanded());
        assertEquals(1, ChannelManager.getInstance(app).getCurrentChannelId());
        MenuItem first = (MenuItem) list.getAdapter().getItem(0);
        assertEquals("mega://pro/home", first.getScreenLink());
        assertTrue(first.isSelected());
        controller.destroy();
    }
}
