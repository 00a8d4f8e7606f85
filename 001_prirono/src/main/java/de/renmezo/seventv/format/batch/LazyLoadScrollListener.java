package de.renmezo.seventv.format.batch;

import android.widget.BaseAdapter;

import de.renmezo.seventv.models.AbsBatchList;
import de.renmezo.seventv.models.sushibar.SushiBar;

/**
 * ScrollHandler for lazy loading.
 * This class will call loadmore on {@link de.renmezo.seventv.format.batch.BatchAdapterContract}
 * if for the specified number of items before the end of the list is reached.
 */
public class LazyLoadScrollListener {

    private final AbsBatchList batchList;

    private int batchSize = 0;
    private boolean isAbsBatchList = false;
    private BaseAdapter adapter;

    public LazyLoadScrollListener(AbsBatchList batchList, BaseAdapter adapter) {
        this.batchList = batchList;
        this.batchSize = batchList.getBatchSize();
        this.adapter = adapter;
        // The flag only selects the threshold: 5 for this constructor and 10 for the SushiBar one.
        // Both share the AbsBatchList field.
        isAbsBatchList = true;
    }

    public LazyLoadScrollListener(SushiBar batchList, BaseAdapter adapter) {
        this.batchList = batchList;
        this.batchSize = batchList.getBatchSize();
        this.adapter = adapter;
        isAbsBatchList = false;
    }


    public void onScrolled(int lastVisible, int totalItemCount) {
        // The adapter's count is used as the list length, not totalItemCount.
        checkLoadMore(lastVisible);
    }

    /**
     * Checks if more should be loaded.
     * Decides which threshold to take into consideration.
     * @param scrollPosition current position
     */
    public void checkLoadMore(int scrollPosition) {
        int threshold = 10; // number of items before the end at which more are loaded
        if (isAbsBatchList)
            threshold = 5;

        // With a threshold of 5 and 40 items, loading triggers from position 35 on. The adapter
        // must implement BatchAdapterContract, and repeated calls are ignored while a batch is
        // loading.
        if (batchList.hasLazyLoading() && scrollPosition + threshold >= adapter.getCount())
            ((BatchAdapterContract) adapter).loadMore(batchSize);
    }
}
