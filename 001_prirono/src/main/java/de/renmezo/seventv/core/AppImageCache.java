package de.renmezo.seventv.core;

import android.content.Context;

import net.selsavik.android.lib.datadownloading.DataFetcher;
import net.selsavik.android.lib.datadownloading.imagedownloading.ImageCache;

/**
 * Image cache that reuses the application's shared image fetcher.
 */
public class AppImageCache extends ImageCache {

    /**
     * Creates a new instance of this cache.
     */
    public AppImageCache(Context context) {
        super(context);
    }

    @Override
    protected DataFetcher getDataFetcher(Context context) {
        // The application context must be a MegaApplication, otherwise this cast throws
        // ClassCastException.
        return ((MegaApplication)context.getApplicationContext()).getImageFetcher();
    }
}
