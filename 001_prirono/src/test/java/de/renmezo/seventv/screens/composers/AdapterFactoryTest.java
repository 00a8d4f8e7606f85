/*
 * The factory comes from a running main activity and is asked to compose each screen type from
 * minimal JSON with an empty object list. composeObject is called with the flag false and true,
 * and composeObjectAt with an index, on the objects of one Page, which fixes which object types
 * need which call.
 */
package de.renmezo.seventv.screens.composers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.renmezo.seventv.activities.MainActivity;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.models.ScreenObject;
import de.renmezo.seventv.screens.ScreenHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each screen type and screen object type gets its fragment; an unknown type gets none, and the
 * caller shows its error placeholder. Not logged in, the user lists get the landing page.
 */
@RunWith(RobolectricTestRunner.class)
public class AdapterFactoryTest {

    @Test
    public void screenAndObjectTypesMapToTheirFragments() throws Exception {
        MainActivity activity = ScreenHost.openMain();
        AdapterFactory factory = AdapterFactory.getInstance(activity);
        // Pairs of screen type and expected fragment class name, checked in the loop below.
        String[][] screens = {{"FormatGrid", "FormatGridScreenFragment"}, {"Page", "FormatTeaserScreenFragment"},
                {"VideoDetailPage", "VideoDetailFragment"}, {"EPGOverview", "EpgFragment"}, {"favs", "LandingFragment"},
                {"history", "LandingFragment"}, {"watchlater", "LandingFragment"}, {"Search", "SearchFragment"},
                {"home", "HomeFragment"}, {"format_page", "FormatTeaserScreenFragment"}, {"BasicPage", "ScreenHolder"},
                {"settings_myvideo", "MyVideoSettingsFragment"}};
        for (String[] pair : screens) {
            Screen screen = ScreenHost.parse("{\"type\":\"" + pair[0] + "\",\"screen_objects\":[]}");
            // The type is the failure message, so a broken mapping names itself.
            assertEquals(pair[0], pair[1], factory.composeScreen(screen).getClass().getSimpleName());
        }
        // An unknown screen type gives null instead of a fragment.
        assertNull(factory.composeScreen(ScreenHost.parse("{\"type\":\"Unknown\",\"screen_objects\":[]}")));

        Screen page = ScreenHost.parse("{\"type\":\"Page\",\"screen_objects\":[{\"type\":\"PageWheel\"},{\"type\":\"home_header\"},"
                + "{\"type\":\"format_teaser_header_item\"},{\"type\":\"sushi_bar\"},{\"type\":\"grid_page\"},{\"type\":\"vertical_item_list\"},"
                + "{\"type\":\"something_new\"}]}");
        // With the flag false only the first four objects are checked; the grid page after them
        // follows separately.
        String[] objects = {"ListScreen", "HomeHeaderFragment", "FormatScreen", "SushiBarFragment"};
        for (int i = 0; i < objects.length; i++) {
            assertEquals(objects[i], factory.composeObject(page.getScreenObjects().get(i), page, false).getClass().getSimpleName());
        }
        ScreenObject gridPage = page.getScreenObjects().get(4);
        // The grid page composes only with the flag true; with false it gives null.
        assertNull(factory.composeObject(gridPage, page, false));
        assertEquals("FormatListFragment", factory.composeObject(gridPage, page, true).getClass().getSimpleName());
        // The vertical list, object 5, is composed through composeObjectAt with index 1.
        assertEquals("BatchVerticalFragment", factory.composeObjectAt(page.getScreenObjects().get(5), page, 1).getClass().getSimpleName());
        // An unknown object type gives null even with the flag true.
        assertNull(factory.composeObject(page.getScreenObjects().get(6), page, true));
    }
}
