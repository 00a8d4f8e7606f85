/*
 * Parses two JSON fixtures with a plain Jackson ObjectMapper and checks what the models keep: the
 * configuration link and menu items of the start-up document, the concrete class picked for each
 * screen object's type, and field values after a write to a Parcel and a read back through
 * CREATOR. The fixtures include an unknown configuration key and an unknown object type, so the
 * models must parse past them instead of failing.
 */
package de.renmezo.seventv.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The JSON models read the start-up "MegaJson" and screens with typed objects, and survive a parcel.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    /**
     * The configuration's "unknown" key must not break parsing.
     */
    private static final String MEGA_JSON = "{\"configuration\":{\"channel_definition_link\":\"/channels.json\",\"unknown\":1},"
            + "\"menubar\":{\"selected_channel\":\"0\",\"channels\":[{\"channel_id\":\"0\",\"channel_name\":\"seven\","
            + "\"menu_items\":[{\"displayName\":\"Highlights\",\"link\":\"mega://home\",\"link_type\":\"home\"}]}]}}";

    /**
     * something_new has no model of its own; each other type maps to a specific class.
     */
    private static final String SCREEN = "{\"screen\":{\"type\":\"home\",\"title\":\"Home\",\"screen_objects\":["
            + "{\"type\":\"home_header_item\",\"image_url\":\"http://127.0.0.1/a.png\",\"link\":\"mega://a\"},"
            + "{\"type\":\"format_teaser_header_item\",\"img_url\":\"http://127.0.0.1/b.png\"},"
            + "{\"type\":\"something_new\"}]}}";

    @Test
    public void readsMegaJsonAndTypedScreenObjects() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        MenuBar.MegaJson megaJson = mapper.readValue(MEGA_JSON, MenuBar.MegaJson.class);
        // The complete document passes sanitize.
        assertTrue(megaJson.sanitize());
        assertEquals("/channels.json", megaJson.getConfiguration().getChannelDefLink());
        // getMenuById(0) matches the channel whose channel_id is "0".
        MenuItem item = megaJson.getMenuBar().getMenuById(0).getMenuItems().get(0);
        assertEquals("mega://home", item.getScreenLink());

        Screen screen = mapper.readValue(SCREEN, Screen.ScreenWrapper.class).getScreen();
        assertTrue(screen.getScreenObjects().get(0) instanceof HomeHeaderItem);
        assertTrue(screen.getScreenObjects().get(1) instanceof FormatTeaserHeaderItem);
        // The format teaser header reads its image from img_url, not image_url.
        assertEquals("http://127.0.0.1/b.png", ((FormatTeaserHeaderItem) screen.getScreenObjects().get(1)).getImgUrl());
        // An unknown type falls back to the base ScreenObject class itself, not a subclass.
        assertEquals(ScreenObject.class, screen.getScreenObjects().get(2).getClass());
        // An empty HomeHeaderItem fails sanitize, unlike the parsed document above.
        assertFalse(new HomeHeaderItem().sanitize());

        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // Rewinding to 0 is needed, or createFromParcel would start reading at the end of the
        // written data.
        parcel.setDataPosition(0);
        MenuItem copy = MenuItem.CREATOR.createFromParcel(parcel);
        assertEquals(item.getScreenLink(), copy.getScreenLink());
        assertEquals(item.getTitle(), copy.getTitle());
    }

    @Test
    public void aParcelledScreenKeepsItsListsAndTheirItemTypes() throws Exception {
        Screen screen = new ObjectMapper().readValue("{\"screen\":{\"type\":\"home\",\"title\":\"Home\",\"screen_objects\":["
                + "{\"type\":\"VerticalItemList\",\"screen_objects\":[{\"type\":\"format_item_home\",\"title\":\"Format A\"}]}]}}",
                Screen.ScreenWrapper.class).getScreen();

        Parcel parcel = Parcel.obtain();
        screen.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Screen copy = Screen.CREATOR.createFromParcel(parcel);
        VerticalItemList list = (VerticalItemList) copy.getScreenObjects().get(0);
        // The nested list keeps its one item through the parcel.
        assertEquals(1, list.size());
        // The item comes back as FormatItemHome, the class for format_item_home, and the cast
        // below shows it is also a FormatItem.
        assertEquals(FormatItemHome.class, list.getScreenObjects().get(0).getClass());
        assertEquals("Format A", ((FormatItem) list.getScreenObjects().get(0)).getTitle());
    }
}
