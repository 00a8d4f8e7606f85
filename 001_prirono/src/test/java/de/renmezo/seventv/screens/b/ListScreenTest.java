/*
 * One test shows, through ScreenHost, a Page that holds a PageWheel with three sub-pages, then
 * checks the tab bar and the view pager against each other in both directions. The third
 * sub-page's type has no composer, so its tab still shows while its page becomes an error
 * fragment.
 */
package de.renmezo.seventv.screens.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MainActivity;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.screens.ScreenHost;
import de.renmezo.seventv.views.EtsyBarView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A page wheel shows a tab per screen object; a tapped tab pages the pager there and a paged
 * pager turns the wheel. A page whose type has no composer gets the error page.
 */
@RunWith(RobolectricTestRunner.class)
public class ListScreenTest {

    @Test
    public void tabsPageThroughTheScreenObjects() throws Exception {
        MainActivity activity = ScreenHost.openMain();
        // Three sub-pages: a grid page, a batched vertical list with one item, and an unknown
        // type; selected_screen_object_index 0 opens the first.
        BaseScreenModelFragment page = ScreenHost.show(activity, "{\"type\":\"Page\",\"title\":\"Formats\",\"screen_objects\":["
                + "{\"type\":\"PageWheel\",\"selected_screen_object_index\":0,\"screen_objects\":["
                + "{\"type\":\"grid_page\",\"title\":\"A-Z\",\"screen_objects\":[{\"type\":\"format_item\",\"title\":\"Format A\",\"link\":\"mega://a\"}]},"
                + "{\"type\":\"vertical_item_list\",\"title\":\"Clips\",\"total_count\":1,\"batch_size\":1,\"screen_objects\":[{\"type\":\"video_item\",\"video_title\":\"Clip\",\"link\":\"mega://v\"}]},"
                + "{\"type\":\"something_new\",\"title\":\"Later\",\"screen_objects\":[{\"type\":\"video_item\"}]}]}]}");
        View root = page.getView();
        EtsyBarView wheel = (EtsyBarView) root.findViewById(R.id.etsy_bar);
        ViewPager pager = (ViewPager) root.findViewById(R.id.pagewheel_viewpager);
        // Tab labels come out upper-cased ("Clips" becomes "CLIPS"); "A-Z" has nothing to change.
        assertEquals("[A-Z, CLIPS, LATER]", ScreenHost.texts(wheel).toString());
        assertEquals(0, pager.getCurrentItem());

        ((View) wheel.getItemTextView(1).getParent()).performClick();
        ScreenHost.idle(activity);
        assertEquals(1, pager.getCurrentItem());
        // The pager is paged directly, without touching the wheel, and the wheel must follow to
        // item 2.
        pager.setCurrentItem(2);
        ScreenHost.idle(activity);
        assertEquals(2, wheel.getCurrentItem());
        // At item 2, the pager's default of one page kept on each side means it holds pages 1 and
        // 2, the list and the error page.
        List<String> children = ScreenHost.children(page);
        assertTrue(children.toString(), children.contains("BatchVerticalFragment")
                && children.contains("ErrorScreenFragment"));
    }
}
