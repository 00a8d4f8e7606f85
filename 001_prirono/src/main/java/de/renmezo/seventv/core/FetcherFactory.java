/*
 * Each call creates a new CachingDataFetcher for the selsavik downloading library. It is
 * configured with the application context, the base URL from resources, a DataCache and a
 * FileCache, and one ImageParser registered for image file extensions and MIME types. Logging
 * follows the debug flag.
 */
package de.renmezo.seventv.core;

import android.content.Context;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.obvovan.myvideo.R;

import net.selsavik.android.lib.datadownloading.DataFetcher;
import net.selsavik.android.lib.datadownloading.cache.DataCache;
import net.selsavik.android.lib.datadownloading.cache.FileCache;
import net.selsavik.android.lib.datadownloading.parser.ImageParser;

public class FetcherFactory implements net.selsavik.android.lib.datadownloading.FetcherFactory {
	
	private final Context context;
	
	public FetcherFactory(Context context) {
		// Keeps the application context so fetchers do not hold an activity.
		this.context = context.getApplicationContext();
	}
	
	@Override
	public DataFetcher createFetcher() {

		final DataFetcher fetcher = new CachingDataFetcher();
		fetcher.setContext(context);

		// Add base url
		fetcher.setBaseUrl(context.getResources().getString(R.string.base_url));

		// Add caches
		fetcher.addCache(new DataCache());
		fetcher.addCache(new FileCache(context, 20971520L, true));

		// Add parsers
		ImageParser imageParser = new ImageParser();

		// One parser instance is shared by every key, including the empty one.
		fetcher.addParser("", imageParser);
		fetcher.addParser(".gif", imageParser);
		fetcher.addParser(".jpeg", imageParser);
		fetcher.addParser(".jpg", imageParser);
		fetcher.addParser(".png", imageParser);
		fetcher.addParser("image/gif", imageParser);
		fetcher.addParser("image/jpg", imageParser);
		fetcher.addParser("image/jpeg", imageParser);
		fetcher.addParser("image/png", imageParser);

		// Set logging for debug purpose
		fetcher.setLogging(DebugingUtils.shouldDebug);

        // Set API Identifier
        fetcher.setApiIdentifier("");

		return fetcher;
	}
}
