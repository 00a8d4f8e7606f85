/*
 * Assembles a fresh CachingDataFetcher for the content API on each createFetcher call. It sets the
 * base URL from resources and adds two caches: memory first, then a 20 MB file cache. One
 * JacksonParser is registered under three keys, API headers are added, and logging follows the
 * debug flag.
 */
package de.renmezo.seventv.core;

import android.content.Context;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.ui.ApiHeaders;

import net.selsavik.android.lib.datadownloading.DataFetcher;
import net.selsavik.android.lib.datadownloading.FetcherFactory;
import net.selsavik.android.lib.datadownloading.cache.DataCache;
import net.selsavik.android.lib.datadownloading.cache.FileCache;
import net.selsavik.android.lib.datadownloading.parser.JacksonParser;

public class DataFetcherFactory implements FetcherFactory {

    private final Context context;

    public DataFetcherFactory(final Context context) {
        // Keeping the application context means the factory never holds an Activity alive.
        this.context = context.getApplicationContext();
    }

    @Override
    public DataFetcher createFetcher() {
        DataFetcher fetcher = new CachingDataFetcher();
        fetcher.setContext(context);
        fetcher.setBaseUrl(context.getResources().getString(R.string.base_url));
        fetcher.addCache(new DataCache());
        // 20 * 1024 * 1024 = 20,971,520 bytes of disk cache.
        fetcher.addCache(new FileCache(context, 20 * 1024 * 1024L, true));
        JacksonParser parser = new JacksonParser();
        fetcher.addParser(".json", parser);
        fetcher.addParser("", parser);
        fetcher.addParser("application/json;charset=utf-8", parser);
        // Runs after the base URL and parsers are set, so the fetcher handed back already carries
        // the API headers.
        ApiHeaders.addApiHeaders(context, fetcher);
        fetcher.setLogging(DebugingUtils.shouldDebug);
        fetcher.setApiIdentifier("");

        return fetcher;
    }
}
