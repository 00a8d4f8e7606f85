/*
 * Builds a DataFetcher wired with defaults: the stored application context and base URL, a memory
 * cache ahead of a 20 MB file cache, one JacksonParser for JSON, shared SimpleXmlParser and
 * ImageParser instances registered under file extensions and content types, two downloader
 * builders, and ApiAnswer as the error class. setApiIdentifier and setLogging only affect fetchers
 * created afterwards.
 */
package net.selsavik.android.lib.datadownloading;

import android.content.Context;

import com.selsavik.androidstdlib.utils.StringUtils;

import net.selsavik.android.lib.datadownloading.cache.DataCache;
import net.selsavik.android.lib.datadownloading.cache.FileCache;
import net.selsavik.android.lib.datadownloading.downloader.HttpClientDownloader;
import net.selsavik.android.lib.datadownloading.downloader.UrlConnectionDownloader;
import net.selsavik.android.lib.datadownloading.model.ApiAnswer;
import net.selsavik.android.lib.datadownloading.parser.ImageParser;
import net.selsavik.android.lib.datadownloading.parser.JacksonParser;
import net.selsavik.android.lib.datadownloading.parser.SimpleXmlParser;

public class DefaultDataFetcherFactory implements FetcherFactory {
	
	public static final String CONTENT_TYPE_CXML = "application/cxml";
	private String baseUrl;
	private String apiIdentifier = null;
	private Context context;
	private boolean logging;
	
	public DefaultDataFetcherFactory(Context context, String baseUrl) {

		// Only the application context is kept; a null context throws NullPointerException here.
		this.context = context.getApplicationContext();
		this.baseUrl = baseUrl;
	}

	@Override
	public DataFetcher createFetcher() {
		DataFetcher dataFetcher = new DataFetcher();
		
		// Comes first because setContext builds headers from the context's locale and registers
		// the connectivity receiver.
		dataFetcher.setContext(context);
		dataFetcher.setBaseUrl(baseUrl);
		// Added before the file cache, so deliverFromCaches checks memory first.
		dataFetcher.addCache(new DataCache());
		// 20 MB file cache
		dataFetcher.addCache(new FileCache(context, 20971520L, true));
		dataFetcher.addParser(".json", new JacksonParser());
		
		SimpleXmlParser sxmlParser = new SimpleXmlParser();
		// One SimpleXmlParser instance serves all five XML keys.
		dataFetcher.addParser(CONTENT_TYPE_CXML, sxmlParser);
		dataFetcher.addParser("text/cxml", sxmlParser);
		dataFetcher.addParser(".cxml", sxmlParser);
		dataFetcher.addParser("text/cxml; charset=utf-8", sxmlParser);
		dataFetcher.addParser(".xml", sxmlParser);
		ImageParser imageParser = new ImageParser();
		dataFetcher.addParser(".png", imageParser);
		dataFetcher.addParser(".jpg", imageParser);
		dataFetcher.addParser(".jpeg", imageParser);
		dataFetcher.addParser("image/png", imageParser);
		dataFetcher.addParser("image/jpg", imageParser);
		dataFetcher.addParser("image/jpeg", imageParser);
		dataFetcher.addDataDownloader(new HttpClientDownloader.Builder());
		dataFetcher.addDataDownloader(new UrlConnectionDownloader.Builder());
		dataFetcher.setLogging(logging);
		// A null or empty identifier is not passed on, so the fetcher keeps its null identifier.
		if (StringUtils.isNotEmpty(apiIdentifier)) {
			dataFetcher.setApiIdentifier(apiIdentifier);
		}
		dataFetcher.setErrorClass(ApiAnswer.class);
		return dataFetcher;
	}
	
	public void setApiIdentifier(String apiIdentifier) {
		this.apiIdentifier = apiIdentifier;
	}
	
	public void setLogging(boolean logging) {
		this.logging = logging;
	}
}
