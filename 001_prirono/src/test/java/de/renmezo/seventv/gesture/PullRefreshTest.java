package de.renmezo.seventv.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.SubActivity;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.screens.FormatTeaserScreenFragment;

import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Header drag behind the expiry check: the page gesture handler hands drags to the screen that
 * registered as the activity's pull host, whose pull-to-refresh controller moves the content and
 * header; a short pull snaps back and tells the listeners.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MegaApplication.class)
public class PullRefreshTest {

    @Test
    public void dragPullsTheHeaderAndAShortPullSnapsBack() throws Exception {
        SubActivity activity = Robolectric.buildActivity(SubActivity.class).create().start().get();
        Screen screen = new ObjectMapper().readValue("{\"type\":\"format_page\",\"title\":\"F\",\"screen_objects\":[]}", Screen.class);
        FormatTeaserScreenFragment fragment = (FormatTeaserScreenFragment) FormatTeaserScreenFragment.create(screen);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        final boolean[] refreshed = new boolean[1];
        fragment.pullRefreshController.addListener(new PullRefreshController.RefreshListener() {
            @Override
            public void onRefresh() {
                refreshed[0] = true;
            }
        });
        PageGestureHandler handler = new PageGestureHandler(activity);
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 0, 0, 0);
        View content = fragment.getContentView();
        TextView label = (TextView) fragment.getHeaderView().findViewById(R.id.txt_title);

        assertTrue(handler.onScroll(e, e, 0, -40));
        assertEquals(20f, content.getTranslationY(), 0f);
        assertEquals(activity.getString(R.string.pull_to_refresh_pull_label_new), label.getText().toString());
        assertTrue(handler.onScroll(e, e, 0, -200));
        assertEquals(20f, content.getTranslationY(), 0f);
        handler.onScroll(e, e, 0, -80);
        handler.onScroll(e, e, 0, -80);
        assertEquals(100f, content.getTranslationY(), 0f);
        assertEquals(activity.getString(R.string.pull_to_refresh_release_label_new), label.getText().toString());
        handler.onScroll(e, e, 0, 40);
        assertEquals(80f, content.getTranslationY(), 0f);

        handler.releaseHeader();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(0f, content.getTranslationY(), 0f);
        assertEquals(-90f, fragment.getHeaderView().getTranslationY(), 0f);
        assertTrue(refreshed[0]);
        assertFalse(fragment.pullRefreshController.resetIfAtTop(10));
    }
}
