/*
 * The test opens a search screen through ScreenHost with landing texts cached, then feeds it
 * results by calling its private handleSearchResult through reflection, as a finished fetch would.
 * The result helper builds each answer as a CommunicationEvent with status OK, whose result is a
 * ScreenWrapper parsed from a JSON array of screen objects.
 */
package de.renmezo.seventv.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MainActivity;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.screens.ScreenHost;

import java.lang.reflect.Method;

import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A search's result screen (fetched through the app's fetcher, null after the cut-off, so handed
 * to the step after the fetch) shows its result bars; a result without any shows the landing's
 * no-results text.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void resultBarsShowAndNoResultShowsThePlaceholder() throws Exception {
        MainActivity activity = ScreenHost.openMain();
        // Landings are keyed by controller name; the SearchController entry supplies the
        // empty-result title and message checked at the end.
        ScreenHost.cacheLandings("{\"SearchController\":{\"emptyMessageTitle\":\"Nothing found\",\"emptyMessage\":\"Try another word\"}}");
        BaseScreenModelFragment search = ScreenHost.show(activity, "{\"type\":\"Search\",\"title\":\"Search\",\"screen_objects\":[]}");
        View view = search.getView();
        // Before any result arrives, the no-results group is hidden.
        assertEquals(View.GONE, view.findViewById(R.id.group_no_results).getVisibility());
        // Looked up by exact parameter types, so any change to the method's signature makes this
        // throw NoSuchMethodException.
        Method handleResult = SearchFragment.class.getDeclaredMethod("handleSearchResult", View.class, MegaActivity.class, CommunicationEvent.class);
        handleResult.setAccessible(true);

        // One sushi_bar_search object holding one video item must give one SushiBarFragment child
        // that shows the video title.
        handleResult.invoke(search, view, activity, result("[{\"type\":\"sushi_bar_search\",\"title\":\"Videos\",\"total_count\":1,\"batch_size\":1,"
                + "\"screen_objects\":[{\"type\":\"video_item\",\"video_title\":\"Found clip\",\"link\":\"mega://v\"}]}]"));
        ScreenHost.idle(activity);
        assertEquals("[SushiBarFragment]", ScreenHost.children(search).toString());
        assertTrue(ScreenHost.texts(view).contains("Found clip"));

        // An empty object array counts as no result and shows the placeholder with the cached
        // landing texts.
        handleResult.invoke(search, view, activity, result("[]"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.group_no_results).getVisibility());
        assertEquals("Nothing found", ((TextView) view.findViewById(R.id.txt_no_results_title)).getText().toString());
        assertEquals("Try another word", ((TextView) view.findViewById(R.id.txt_no_results_msg)).getText().toString());
    }

    /**
     * Wraps the given objects in a Search screen with a fixed id and title, so only the object
     * list differs between calls.
     */
    private static CommunicationEvent result(String objects) throws Exception {
        CommunicationEvent event = new CommunicationEvent();
        event.setStatus(CommunicationEvent.STATUS_OK);
        event.setResult(new ObjectMapper().readValue("{\"screen\":{\"type\":\"Search\",\"id\":\"s\",\"title\":\"Search\",\"screen_objects\":"
                + objects + "}}", Screen.ScreenWrapper.class));
        return event;
    }
}
