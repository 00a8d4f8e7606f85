/*
 * Application base that builds one DataFetcher from the subclass's factory in onCreate and keeps a
 * lazily created ImageCache. On low memory it logs, clears the cached images and replaces the
 * cache with a new one.
 */
package net.selsavik.android.lib.datadownloading.core;

import com.selsavik.androidstdlib.core.KwApplication;
import com.selsavik.androidstdlib.utils.DebugingUtils;

import net.selsavik.android.lib.datadownloading.DataFetcher;
import net.selsavik.android.lib.datadownloading.FetcherFactory;
import net.selsavik.android.lib.datadownloading.imagedownloading.ImageCache;

public abstract class KwNetworkApp extends KwApplication {

    private DataFetcher dataFetcher;

    protected ImageCache imageCache;

    public DataFetcher getDataFetcher() {
        return dataFetcher;
    }

    public ImageCache getImageCache() {
        // Created on first request; reduceMemory may later replace it.
        if (imageCache == null) {
            imageCache = new ImageCache(this);
        }
        return imageCache;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getDataFetcher returns null until this has run.
        dataFetcher = getDataFetcherFactory().createFetcher();
    }

    @Override
    public void onLowMemory() {
        DebugingUtils.log(getClass().getSimpleName(), "Received memory warning");
        super.onLowMemory();
        reduceMemory();
    }

    /**
     * A new cache is always installed through the two-argument constructor, even when no cache
     * existed before.
     */
    public void reduceMemory() {
        if (imageCache != null) {
            imageCache.clearImages();
        }
        imageCache = new ImageCache(this, true);
    }

    protected abstract FetcherFactory getDataFetcherFactory();
}
