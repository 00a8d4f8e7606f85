/*
 * Stores successful, non-image download results in a size-bounded LRU map keyed by each request's
 * unique identifier. getFromCache serves an entry only while it is younger than a per-request
 * interval, 30 seconds by default. Stale entries are dropped when they are read. The constructor
 * sets count before calling the overridable createBackingCache.
 */
package net.selsavik.android.lib.datadownloading.cache;

import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.text.format.DateUtils;

import net.selsavik.android.lib.datadownloading.DownloadParameters;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;
import net.selsavik.android.lib.datadownloading.model.DownloadResult;

import org.apache.http.HttpStatus;

public class DataCache implements DownloadCache {
	
	public static final String MEMORY_CACHE_INTERVAL_KEY = "Memory Cache Interval";
	
	private static final int STANDARD_SIZE = 50;
	
	private LruCache<String, CachedContent> cachedContent;

	private int count;

	public DataCache() {
		this(STANDARD_SIZE);
	}
	
	public DataCache(int size) {
		// count must be assigned before createBackingCache runs, because the LruCache capacity is
		// read from it; the no-argument constructor gives 50 entries.
		count = size;
		createBackingCache();
	}
	
	@Override
	public void cacheData(DownloadResult res) {
		if(res == null || res.getResultEvent() == null) {
			return;
		}
		
		CommunicationEvent result = res.getResultEvent();
		String uIdentifier = res.getParams().getUniqueIdentifier();
		
		int code = result.getStatus();
		
		// Only 200 and 304 responses are stored, and only when there is a non-empty identifier to
		// serve as the key.
		if((code != HttpStatus.SC_OK && code != HttpStatus.SC_NOT_MODIFIED) || TextUtils.isEmpty(uIdentifier)) {
			return;
		}
		
		//Filter out images
		Object isImage = res.getParams().getParameter("is image");
		// Requests whose "is image" parameter is true are never stored.
		if(isImage != null && (boolean) isImage) {
			return;
		}
		
		cachedContent.put(uIdentifier, new CachedContent(result));
	}

	public void clear() {
		cachedContent.evictAll();
	}

	@Override
	public DownloadResult getFromCache(DownloadParameters params) {
		Object obj = params.getParameter(MEMORY_CACHE_INTERVAL_KEY);
		// A Long stored under MEMORY_CACHE_INTERVAL_KEY replaces the 30000 ms default, while any
		// other type, such as an Integer, is ignored.
		long memoryCacheInterval = 30 * DateUtils.SECOND_IN_MILLIS;
		if (obj instanceof Long) {
			memoryCacheInterval = (Long) obj;
		}
		
		CommunicationEvent content = getUpToDateChacheItem(params.getUniqueIdentifier(), memoryCacheInterval);
		DownloadResult returnValue = null;
		if(content != null) {
			returnValue = new DownloadResult(params);
			returnValue.setResultEvent(content);
		}
		return returnValue;
	}

	@Override
	public void onLowMemory() {
		//No action required; the LRU cache is bounded by its size
	}

	/**
	 * Creates the backing memory cache data structure. Override this method to
	 * receive special handling of a {@link LruCache}.
	 */
	protected void createBackingCache() {
		cachedContent = new LruCache<String, CachedContent>(count);
	}
	
	private CommunicationEvent getUpToDateChacheItem(String identifier, long maxTime) {
		CommunicationEvent data = null;
		CachedContent cached = cachedContent.get(identifier);
		if(cached == null) {
			return null;
		}
		
		// With the default interval, an entry stored 40 s ago gives 40000 > 30000, so it is
		// removed and null is returned; an age exactly equal to the interval is still served.
		final long timeInQueue = System.currentTimeMillis() - cached.getCreationTime();
		if(timeInQueue > maxTime) {
			cachedContent.remove(identifier);
		} else {
			data = cached.cachedObject;
			if (data == null) {
				// Remove key from cache map
				cachedContent.remove(identifier);
			}
		}
		
		return data;
	}

	private class CachedContent {
		
		private CommunicationEvent cachedObject;
		
		private long creationTime;
		
		/**
		 * The age is counted from the moment of storing, so storing the same identifier again
		 * resets it.
		 */
		private CachedContent(CommunicationEvent obj) {
			this.cachedObject = obj;
			creationTime = System.currentTimeMillis();
		}
		
		private long getCreationTime() {
			return creationTime;
		}
	}
}
