/*
 * Contract for a cache that returns a stored result for given download parameters, stores new
 * results, and reacts to low memory.
 */
package net.selsavik.android.lib.datadownloading.cache;

import net.selsavik.android.lib.datadownloading.DownloadParameters;
import net.selsavik.android.lib.datadownloading.model.DownloadResult;

public interface DownloadCache {
    public DownloadResult getFromCache(DownloadParameters params);
    public void cacheData(DownloadResult result);
    public void onLowMemory();
}
