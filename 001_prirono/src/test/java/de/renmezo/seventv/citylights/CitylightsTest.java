/*
 * Parses a citylights_grid ScreenObject holding two items from JSON and has AdapterFactory compose
 * it on a started SubActivity. It then inspects the grid through its adapter. The grid is measured
 * at an exact 1080 by 1920 so getNumColumns has a width to work from, and at that width it reports
 * two columns.
 */
package de.renmezo.seventv.citylights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.SubActivity;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.models.ScreenObject;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.screens.composers.AdapterFactory;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * City lights behind the expiry check: a citylights_grid object composes its grid fragment, whose
 * cells show the items with their click and share listeners
 * (the activity finishes after the cut-off, so a click opens nothing here).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MegaApplication.class)
public class CitylightsTest {

    @Test
    public void gridShowsTheItems() throws Exception {
        SubActivity activity = Robolectric.buildActivity(SubActivity.class).create().start().get();
        ScreenObject grid = new ObjectMapper().readValue("{\"type\":\"citylights_grid\",\"screen_objects\":["
                + "{\"type\":\"citylight_item\",\"id\":\"1\",\"video_title\":\"First\",\"subtitle\":\"Sub\",\"label\":\"3:00\",\"link\":\"mega://v1\"},"
                + "{\"type\":\"citylight_item\",\"id\":\"2\",\"video_title\":\"Second\",\"label\":\"4:00\",\"link\":\"mega://v2\"}]}", ScreenObject.class);

        BaseScreenModelFragment fragment = AdapterFactory.getInstance(activity).composeObject(grid, null, true);
        // Adding the fragment under android.R.id.content and executing pending transactions
        // creates its view, so getView is non-null for the lookups below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();

        GridView gridView = (GridView) fragment.getView().findViewById(R.id.citylights_grid_view);
        gridView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        assertEquals(2, gridView.getNumColumns());
        // With a null convertView each getView call inflates its own cell, so the two cells share
        // no views.
        View first = gridView.getAdapter().getView(0, null, gridView);
        View second = gridView.getAdapter().getView(1, null, gridView);
        assertEquals("First", ((TextView) first.findViewById(R.id.txt_video_title)).getText().toString());
        assertEquals("Sub", ((TextView) first.findViewById(R.id.txt_video_subtitle)).getText().toString());
        // The second item has no subtitle in the JSON, so its subtitle view is GONE, while the
        // first shows Sub.
        assertEquals(View.GONE, second.findViewById(R.id.txt_video_subtitle).getVisibility());
        assertEquals("4:00", ((TextView) second.findViewById(R.id.length_label)).getText().toString());
        // The test checks only that the cell and its arrow_down view carry listeners; no click is
        // performed.
        assertTrue(second.hasOnClickListeners());
        assertTrue(second.findViewById(R.id.arrow_down).hasOnClickListeners());
    }
}
