/*
 * Loads further pages of screen objects for a batch adapter through the application's
 * CachingDataFetcher. Before a request it marks itself loading and asks the adapter to show a
 * placeholder. When the reply arrives, it removes the placeholder, appends the new items and
 * advances the page counter. An empty page sets the counter to -1, and after that no more fetches
 * are made. A failed reply shows a toast and keeps the same page for the next try.
 */
package de.renmezo.seventv.format.batch;

import android.app.Activity;
import android.text.TextUtils;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.core.CachingDataFetcher;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.models.ObjectList;
import de.renmezo.seventv.models.ScreenObject;
import de.renmezo.seventv.ui.ToastHelper;

import java.util.List;

import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

/**
 * Fetches more items page by page
 */
public class ItemListener {

    /**
     * Set to true just before a request starts; BatchAdapter.loadMore reads it to skip new
     * requests while one is pending.
     */
    private boolean loading;
    /**
     * Fetching starts at page 2 and moves up by one after each non-empty reply; -1 marks the end
     * of the list.
     */
    private int pageNumber = 2;
    private Activity activity;

    public ItemListener(Activity activity) {
        this.activity = activity;
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadBatch(final BatchAdapterContract adapter, final int size) {
        if (pageNumber == -1) {
            DebugingUtils.d(getClass().getSimpleName(),"loadBatch - don't fetch, already at the end of the list");
        } else {
            fetchBatch(adapter, size);
        }
    }

    private String buildFetchUrl(final String baseUrl, final int size) {
        if (TextUtils.isEmpty(baseUrl)) return null;
        // Keeps any existing query string: "base?a=1" gets "&" and "base" gets "?" before the
        // paging parameters, which are formatted from a string resource with the page number and
        // size.
        final String urlPrefix = baseUrl + (baseUrl.contains("?") ? "&" : "?");
        return urlPrefix + String.format(activity.getString(R.string.fetch_url_params), pageNumber, size);
    }

    private void fetchBatch(final BatchAdapterContract adapter, final int size) {

        DebugingUtils.d(getClass().getSimpleName(), "fetchBatch for page=" + pageNumber + ", size = " + size);
        // The cast assumes the application is a MegaApplication whose data fetcher is a
        // CachingDataFetcher.
        final CachingDataFetcher dataFetcher = (CachingDataFetcher) ((MegaApplication) activity.getApplication()).getDataFetcher();
        String fetchUrl = buildFetchUrl(adapter.getFetchUrl(), size);
        // With no base URL, nothing is fetched and neither the loading flag nor the placeholder is
        // changed.
        if (!TextUtils.isEmpty(fetchUrl)) {
            loading = true;
            adapter.showLoading();

            dataFetcher.fetchData(fetchUrl, new FetchListener() {
                @Override
                public void onFetchDataFinished(CommunicationEvent communicationEvent) {
                    onBatchFetched(communicationEvent, adapter, size);
                }
            }, ObjectList.class);
        }
    }

    private void onBatchFetched(CommunicationEvent communicationEvent, final BatchAdapterContract adapter, int size) {
        DebugingUtils.d(VideoItemBatchAdapter.class.getSimpleName(), "fetchBatch finished for page: " + pageNumber + ", size=" + size);
        // This must run before addItems, because hideLoading only drops the placeholder
        // while it is the last item.
        adapter.hideLoading();


        if (CommunicationEvent.isUsable(communicationEvent, ObjectList.class)) {
            ObjectList objects = (ObjectList) communicationEvent.getResult();
            List<ScreenObject> items = objects.getScreenObjects();

            if (items == null || items.isEmpty()) {
                // We have no more items, don't allow further fetches
                pageNumber = -1;
                return;
            }

            adapter.addItems(items);
            // The page only advances after a usable, non-empty reply, so a failed reply retries
            // the same page next time.
            pageNumber++;
        } else {
            // Something went wrong with loading the next items, show toast to user
            ToastHelper.showToast(activity, activity.getString(R.string.error_batch_fetch));
        }

        loading = false;
    }
}
