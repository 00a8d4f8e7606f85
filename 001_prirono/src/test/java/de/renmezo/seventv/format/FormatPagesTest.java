package de.renmezo.seventv.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MainActivity;
import de.renmezo.seventv.activities.SubActivity;
import de.renmezo.seventv.screens.BaseScreenFragment2;
import de.renmezo.seventv.screens.ScreenHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The format overview lists a grid page's formats; a tapped format opens its format page in a sub
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FormatPagesTest {

    @Test
    public void formatGridListsFormatsAndOpensTheTappedOne() throws Exception {
        MainActivity activity = ScreenHost.openMain();
        BaseScreenFragment2 grid = ScreenHost.show(activity, "{\"type\":\"FormatGrid\",\"title\":\"Formats\",\"screen_objects\":["
                + "{\"type\":\"PageWheel\",\"selected_screen_object_index\":0,\"screen_objects\":[{\"type\":\"grid_page\",\"title\":\"A-Z\",\"screen_objects\":["
                + "{\"type\":\"format_item\",\"title\":\"Format A\",\"link\":\"http://127.0.0.1:8080/format/a\"},"
                + "{\"type\":\"format_item\",\"title\":\"Format B\",\"link\":\"http://127.0.0.1:8080/format/b\"}]}]}]}");
        assertEquals("FormatGridFragment2", grid.getClass().getSimpleName());
        ListView list = ((StickyListHeadersListView) grid.getView().findViewById(R.id.scrollstate_list)).getWrappedList();
        assertEquals(2, list.getCount());
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (ScreenHost.texts(row).contains("Format B")) {
                list.performItemClick(row, i, i);
            }
        }
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8080/format/b", opened.getStringExtra("sub screen link"));
    }
}
