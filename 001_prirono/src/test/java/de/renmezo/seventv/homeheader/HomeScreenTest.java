/*
 * Checks the home screen built from inline JSON through ScreenHost.show, with no server, and a
 * teaser whose image does come from a local server. The first test reads the child fragment names
 * and visible texts, then clicks pages of the header pager and reads the intent each click starts.
 * The second test encodes a 4x3 PNG, serves it once and polls the teaser's ImageView until a
 * bitmap arrives. findPageWithText finds a pager child by the texts it shows.
 */
package de.renmezo.seventv.homeheader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.BehindCheck;
import de.renmezo.seventv.activities.MainActivity;
import de.renmezo.seventv.activities.SubActivity;
import de.renmezo.seventv.activities.SubVideoActivity;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.screens.ScreenHost;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The home screen shows its header carousel (a page and a dot per item) and its teasers; a header
 * item opens its video, a format item its sub screen; its hamburger opens the menu; a teaser shows
 * its image from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void headerPagesAndTeasersShowAndItemsOpenVideoOrSubScreen() throws Exception {
        MainActivity activity = ScreenHost.openMain();
        BaseScreenModelFragment home = ScreenHost.show(activity, "{\"type\":\"home\",\"title\":\"Home\",\"screen_objects\":["
                + "{\"type\":\"home_header\",\"selected_screen_object_index\":0,\"screen_objects\":["
                + "{\"type\":\"home_header_item\",\"title\":\"Format A\",\"subtitle\":\"Episode 1\",\"label\":\"NEW\",\"link\":\"mega://video/1\"},"
                + "{\"type\":\"home_header_format_item\",\"title\":\"Format B\",\"link\":\"mega://format/b\"}]},"
                + "{\"type\":\"sushi_bar\",\"title\":\"Latest\",\"total_count\":1,\"batch_size\":1,\"screen_objects\":["
                + "{\"type\":\"video_item\",\"video_title\":\"Clip\",\"link\":\"mega://video/2\"}]}]}");

        List<String> children = ScreenHost.children(home);
        assertTrue(children.toString(), children.containsAll(Arrays.asList("HomeHeaderFragment", "HomeHeaderItemFragment", "SushiBarFragment")));
        View root = home.getView();
        List<String> texts = ScreenHost.texts(root);
        assertTrue(texts.toString(), texts.contains("Format A") && texts.contains("Episode 1") && texts.contains("NEW"));
        assertTrue(texts.toString(), texts.contains("Clip"));
        ViewPager pager = (ViewPager) root.findViewById(R.id.homepage_view_pager);
        // One indicator dot per header item, so two.
        assertEquals(2, ((android.view.ViewGroup) root.findViewById(R.id.container_pager_indicator)).getChildCount());

        View videoPage = findPageWithText(pager, "Format A");
        // Clicking the video page starts SubVideoActivity; getNextStartedActivity takes that
        // intent off the shadow's queue, so the next read sees only later starts.
        videoPage.performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubVideoActivity.class.getName(), video.getComponent().getClassName());

        // Moving to the second page and idling lets the pager lay out the format page before it is
        // searched.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        ScreenHost.idle(activity);
        findPageWithText(pager, "Format B").performClick();
        Intent sub = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubActivity.class.getName(), sub.getComponent().getClassName());
        // The format item's link travels to the sub screen as the "sub screen link" extra.
        assertEquals("mega://format/b", sub.getStringExtra("sub screen link"));

        root.findViewById(R.id.hamburger).performClick();
        // The hamburger button must expand the left menu's navigation bar.
        assertTrue(activity.getLeftMenu().getNavigationBarController().isExpanded());
    }

    /**
     * Native graphics mode gives real bitmap encoding and decoding, so the PNG compressed here
     * decodes back to a bitmap 4 px wide.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void teaserShowsItsImageFromTheServer() throws Exception {
        Bitmap poster = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        Buffer png = new Buffer();
        poster.compress(Bitmap.CompressFormat.PNG, 100, png.outputStream());
        MockWebServer server = new MockWebServer();
        // A single response is enqueued for the one image fetch; 8080 below matches the image_url
        // port.
        server.enqueue(new MockResponse().setHeader("Content-Type", "image/png").setBody(png));
        server.start(InetAddress.getByName("127.0.0.1"), 8080);
        try {
            BehindCheck.startApp();
            MainActivity activity = ScreenHost.openMain();
            BaseScreenModelFragment home = ScreenHost.show(activity, "{\"type\":\"home\",\"title\":\"Home\",\"screen_objects\":["
                    + "{\"type\":\"sushi_bar\",\"title\":\"Latest\",\"total_count\":1,\"batch_size\":1,\"screen_objects\":["
                    + "{\"type\":\"video_item\",\"video_title\":\"Clip\",\"link\":\"mega://video/2\",\"image_url\":\"http://127.0.0.1:8080/poster.png\"}]}]}");
            ImageView teaser = (ImageView) home.getView().findViewById(R.id.img_teaser);
            // Polls up to 200 times, 20 ms apart, idling the main looper so the loaded image is
            // delivered; the loop ends once the drawable is a BitmapDrawable.
            for (int i = 0; i < 200 && !(teaser.getDrawable() instanceof BitmapDrawable); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Width 4 matches the poster built above, showing the served image was the one shown.
            assertEquals(4, ((BitmapDrawable) teaser.getDrawable()).getBitmap().getWidth());
        } finally {
            // In finally, so the fixed port is freed even when an assertion fails.
            server.shutdown();
        }
    }

    private static View findPageWithText(ViewPager pager, String text) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (ScreenHost.texts(pager.getChildAt(i)).contains(text)) {
                return pager.getChildAt(i);
            }
        }
        // Failing with all the pager's texts shows which pages did exist.
        throw new AssertionError(text + " not on a page of " + ScreenHost.texts(pager));
    }
}
