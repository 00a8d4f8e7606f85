/*
 * Creates a new ProfileDataFetcher on each call, pointed at the profile base URL. Each fetcher
 * gets a memory cache plus a 20 MB file cache, one JacksonParser for the ".json" and "" keys, and
 * logging that follows the debug flag. Unlike DataFetcherFactory, it adds no ApiHeaders and
 * registers no content-type parser key. A new fetcher starts with no tokens or app id in memory
 * and loads them on first use.
 */
package de.renmezo.seventv.core;

import android.content.Context;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.obvovan.myvideo.R;

import net.selsavik.android.lib.datadownloading.DataFetcher;
import net.selsavik.android.lib.datadownloading.FetcherFactory;
import net.selsavik.android.lib.datadownloading.cache.DataCache;
import net.selsavik.android.lib.datadownloading.cache.FileCache;
import net.selsavik.android.lib.datadownloading.parser.JacksonParser;

public class ProfileDataFetcherFactory implements FetcherFactory {

    private final Context context;

    @Override
    public DataFetcher createFetcher() {
        // Returns the same type as createProfileFetcher, for callers that only know the FetcherFactory
        // interface.
        return createProfileFetcher();
    }

    public ProfileDataFetcherFactory(final Context context) {
        // Keeping the application context means neither the factory nor its fetchers hold an
        // Activity alive.
        this.context = context.getApplicationContext();
    }

    public ProfileDataFetcher createProfileFetcher() {
        ProfileDataFetcher fetcher = new ProfileDataFetcher();
        fetcher.setContext(context);
        fetcher.setBaseUrl(context.getResources().getString(R.string.base_url_profile));
        fetcher.addCache(new DataCache());
        // 20 * 1024 * 1024 = 20,971,520 bytes of disk cache.
        fetcher.addCache(new FileCache(context, 20 * 1024 * 1024L, true));
        JacksonParser parser = new JacksonParser();
        fetcher.addParser(".json", parser);
        fetcher.addParser("", parser);
        fetcher.setLogging(DebugingUtils.shouldDebug);
        fetcher.setApiIdentifier("");

        return fetcher;
    }
}
