/*
 * Feeds a list of screen objects to an Android list view and grows it one page at a time. Row
 * views come from a BatchItemBinder whose layout is picked once from the first item's type, so
 * every row uses that one layout. When loadMore is called, the ItemListener fetches the next page
 * and calls back showLoading, hideLoading and addItems. Those calls append or drop a trailing
 * loading placeholder, append new video items, and refresh the view.
 */
package de.renmezo.seventv.format.batch;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.renmezo.seventv.models.ScreenObject;
import de.renmezo.seventv.models.videoitem.VideoItem;

import java.util.List;

public class BatchAdapter extends BaseAdapter implements BatchAdapterContract {

    /**
     * The constructor stores the caller's list itself, so every add and remove here also changes
     * that list.
     */
    private List<ScreenObject> items;
    private String fetchUrl;
    private ItemBinder binder;
    private ItemListener loader;

    public BatchAdapter(Context context, List<ScreenObject> items, final String fetchUrl, ItemListener loader) {
        this.loader = loader;
        this.items = items;
        this.fetchUrl = fetchUrl;
        binder = new BatchItemBinder(context);
        if (items.size() > 0 && items.get(0) != null)
            binder.setType(items.get(0).getType());
    }

    @Override
    public void hideLoading() {

        // Remove the loading placeholder if it is the last item
        if (items.get(items.size() - 1) instanceof VideoItemBatchAdapter.LoadingItem) {
            items.remove(items.size() - 1);
        }
        notifyDataSetChanged();
    }

    @Override
    public void loadMore(int size) {
        // While a fetch is still running, repeated calls are ignored, so scrolling cannot start a
        // second fetch for the same page.
        if (loader != null && !loader.isLoading()) {
            loader.loadBatch(this, size);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getFetchUrl() {
        return fetchUrl;
    }

    @Override
    public ScreenObject getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public void showLoading() {
        items.add(new VideoItemBatchAdapter.LoadingItem());
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        // A ViewHolder is attached only when a new row is inflated; recycled rows reuse the holder
        // already in their tag.
        if (view == null) {
            view = binder.createView(viewGroup);
            view.setTag(new BatchItemBinder.ViewHolder(view));
        }
        // Bind item data to view
        binder.bind(view, getItem(position), this);
        binder.bindClick(view, getItem(position));

        return view;
    }

    @Override
    public void addItems(List<ScreenObject> items) {
        // Only VideoItem instances are appended; other screen objects in a fetched page are
        // dropped.
        for (ScreenObject newItem : items) {
            if (isVideoItem(newItem)) {
                this.items.add(newItem);
            }
        }
        notifyDataSetChanged();
    }


    private boolean isVideoItem(ScreenObject item) {
        return item instanceof VideoItem;
    }
}
