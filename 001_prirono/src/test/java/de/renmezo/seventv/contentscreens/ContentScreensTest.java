/*
 * Opens the main activity through ScreenHost and renders two page JSONs with ScreenHost.show. It
 * checks the resulting fragment class names, child fragments and visible texts. SUSHI supplies a
 * one-item sushi bar whose video title Clip must appear on both pages.
 */
package de.renmezo.seventv.contentscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MainActivity;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.screens.ScreenHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A basic page holds its objects under its own titled action bar; a format page puts its teaser
 * header above its teasers.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    private static final String SUSHI = "{\"type\":\"sushi_bar\",\"title\":\"Latest\",\"total_count\":1,\"batch_size\":1,"
            + "\"screen_objects\":[{\"type\":\"video_item\",\"video_title\":\"Clip\",\"link\":\"mega://v\"}]}";

    @Test
    public void basicAndFormatPagesShowTheirObjects() throws Exception {
        MainActivity activity = ScreenHost.openMain();
        BaseScreenModelFragment basic = ScreenHost.show(activity, "{\"type\":\"BasicPage\",\"title\":\"Imprint\",\"screen_objects\":[" + SUSHI + "]}");
        assertEquals("ScreenHolder", basic.getClass().getSimpleName());
        // The page title Imprint shows upper-cased in the action bar title view.
        assertEquals("IMPRINT", ((TextView) basic.getView().findViewById(R.id.txt_action_bar_title)).getText().toString());
        assertTrue(ScreenHost.texts(basic.getView()).contains("Clip"));

        BaseScreenModelFragment format = ScreenHost.show(activity, "{\"type\":\"format_page\",\"title\":\"Format\",\"screen_objects\":["
                + "{\"type\":\"format_teaser_header_item\",\"title\":\"Teaser\"}," + SUSHI + "]}");
        // children gives the format page's child fragments by simple name, in this order:
        // FormatScreen, then SushiBarFragment.
        assertEquals("[FormatScreen, SushiBarFragment]", ScreenHost.children(format).toString());
        List<String> texts = ScreenHost.texts(format.getView());
        // The teaser title is upper-cased as well; the full text list is passed as the message so
        // a failure shows what was rendered.
        assertTrue(texts.toString(), texts.contains("TEASER") && texts.contains("Clip"));
    }
}
