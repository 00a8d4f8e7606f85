package de.renmezo.seventv.format.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MainActivity;
import de.renmezo.seventv.models.ObjectList;
import de.renmezo.seventv.models.videoitem.VideoItem;
import de.renmezo.seventv.screens.BaseScreenFragment2;
import de.renmezo.seventv.screens.ScreenHost;

import it.sephiroth.android.library.widget.HListView;

import java.lang.reflect.Method;

import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A sushi bar lists its videos; a fetched next batch (the app's fetcher is null after the cut-off,
 * so the batch is handed to the step after the fetch) replaces the loading row and is appended;
 * an empty batch ends the list, so no further batch is fetched.
 */
@RunWith(RobolectricTestRunner.class)
public class BatchListsTest {

    @Test
    public void sushiBarAppendsFetchedBatchesUntilAnEmptyOne() throws Exception {
        MainActivity activity = ScreenHost.openMain();
        BaseScreenFragment2 page = ScreenHost.show(activity, "{\"type\":\"BasicPage\",\"title\":\"Clips\",\"screen_objects\":["
                + "{\"type\":\"sushi_bar\",\"title\":\"Latest\",\"total_count\":3,\"batch_size\":1,\"fetch_url\":\"http://127.0.0.1:8080/latest\","
                + "\"screen_objects\":[{\"type\":\"video_item\",\"video_title\":\"Clip 1\",\"link\":\"mega://v1\"}]}]}");
        Fragment sushiBar = page.getChildFragmentManager().getFragments().get(0);
        assertTrue(ScreenHost.texts(sushiBar.getView()).contains("Clip 1"));
        VideoItemBatchAdapter adapter = (VideoItemBatchAdapter) ((HListView) sushiBar.getView().findViewById(R.id.sushibar_list)).getAdapter();
        ItemListener loader = new ItemListener(activity);
        Method onBatchFetched = ItemListener.class.getDeclaredMethod("onBatchFetched", CommunicationEvent.class, BatchAdapterContract.class, int.class);
        onBatchFetched.setAccessible(true);

        adapter.showLoading();
        onBatchFetched.invoke(loader, batch("[{\"type\":\"video_item\",\"video_title\":\"Clip 2\",\"link\":\"mega://v2\"}]"), adapter, 1);
        assertEquals(2, adapter.getCount());
        assertEquals("Clip 2", ((VideoItem) adapter.getItem(1)).getVideoTitle());

        onBatchFetched.invoke(loader, batch("[]"), adapter, 1);
        loader.loadBatch(adapter, 1);
        assertEquals(2, adapter.getCount());
    }

    private static CommunicationEvent batch(String objects) throws Exception {
        CommunicationEvent event = new CommunicationEvent();
        event.setStatus(CommunicationEvent.STATUS_OK);
        event.setResult(new ObjectMapper().readValue("{\"objects\":" + objects + "}", ObjectList.class));
        return event;
    }
}
