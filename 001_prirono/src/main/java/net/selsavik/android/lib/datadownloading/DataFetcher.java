/*
 * Coordinates asynchronous and synchronous data requests. Each request's DownloadParameters are
 * first filled from shared settings: context, parsers, headers, caches and URL. The request is
 * then checked against a map of recently failed downloads and a map of running downloads, both
 * keyed by unique identifier. A request that passes is looked up in the registered caches in
 * order, and only on a miss is it handed to GetDataTask, which downloads through the downloader
 * factory, parses the stream and ends in dataRetrieved. dataRetrieved records failures with a
 * doubling back-off, feeds every cache, frees the running slot, starts queued low-priority
 * downloads and notifies the listener. setContext must run before any request or header call,
 * because preparation and header setup read the context.
 */
package net.selsavik.android.lib.datadownloading;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;

import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.selsavik.androidstdlib.utils.SimpleAsyncTask;
import com.selsavik.androidstdlib.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import net.selsavik.android.lib.datadownloading.cache.DataCache;
import net.selsavik.android.lib.datadownloading.cache.DownloadCache;
import net.selsavik.android.lib.datadownloading.cache.FileCache;
import net.selsavik.android.lib.datadownloading.downloader.DownloaderFactory;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;
import net.selsavik.android.lib.datadownloading.model.DownloadResult;
import net.selsavik.android.lib.datadownloading.parser.KwDataParser;
import net.selsavik.android.lib.datadownloading.utils.NetworkUtils;
import net.selsavik.android.lib.datadownloading.utils.UrlUtils;

import org.codehaus.jackson.type.TypeReference;

/**
 * The central player in the data downloading lib. Create only one instance of this class per
 * network. DON'T create a new one for every task, because that would lose the advantage
 * of caching.
 */
public class DataFetcher {

    public final static String LOG_DOWNLOADING_TAG = "Downloading: ";

    /**
     * Integer arithmetic makes this 30000: 20000 * 3 = 60000, then / 2.
     */
    public static final long LONG = 900000;
    public static final long MEDIUM = 120000;
    public static final long SHORT = 20000 * 3/2;
    public static final long RELOAD = 4;
    /**
     * Specify this in DownloadParameters at the cache interval key to always reload the specified data
     */
    public static final long FORCE_REFRESH = 0;

    /**
     * Read by shouldNotParse; only a Boolean value counts, and a value of any other type is
     * treated as false.
     */
    public static final String SHOULD_NOT_PARSE = "should_not_parse";
    /**
     * If set to true in the download parameters, downloads that failed previously
     * are retried anyway instead of being skipped.
     */
    public static final String IGNORE_FAILED_DOWNLOADS_KEY = "ignoreFailedDownloads";
	/**
	 * Holds the application context of whatever was passed to setContext, and stays null until
	 * setContext runs.
	 */
	protected Context context;

    /**
     * Number of simultaneous downloads, else downloads go on thread based queue.
     */
    private static final int MAX_SIMUL_DOWNLOADS = 25;

    /**
     * Interval in milliseconds to cache data
     */
    private long stdInterval = MEDIUM;

    /**
     * Base URL of data API
     */
    private String baseUrl;

    /**
     * Identifier of data API, should be null if no Identifier is necessary or guaranteed
     */
    private String apiIdentifier = null;

    private boolean logging = false;

    /**
     * Order matters: deliverFromCaches asks the caches in insertion order and takes the first hit,
     * so earlier caches shadow later ones.
     */
    private LinkedList<DownloadCache> caches = new LinkedList<DownloadCache>();
    private LinkedHashMap<String, KwDataParser> parsers = new LinkedHashMap<String, KwDataParser>();
    /**
     * Created lazily by createHeaders and null until then; once it exists it always holds an
     * Accept-Language entry.
     */
    private HashMap<String, String> headers;
    /**
     * Declared as HashMap but built as LinkedHashMap, so standard parameters keep their insertion
     * order when iterated.
     */
    private HashMap<String, String> stdParams = new LinkedHashMap<String, String>();
    private DownloaderFactory downloaderFactory = new DownloaderFactory();
    /**
     * Requests in progress, keyed by unique identifier, with one entry per identifier so a
     * duplicate request joins the existing one instead of starting again. Guarded by synchronizing
     * on the map itself.
     */
    private HashMap<String, DownloadParameters> runningDownloads = new HashMap<String, DownloadParameters>();
    /**
     * Overflow and low-priority queue; handleNonImportantDownloads takes entries from the end, so
     * the most recently added request runs first.
     */
    private LinkedList<DownloadParameters> nonImportantDownloads = new LinkedList<DownloadParameters>();
    private static final String DOWNLOAD_FAILED_BEFORE = "Not downloading, download failed previously. ";
    /**
     * Stripped copies of failed results, keyed by unique identifier; emptied as a whole by
     * clearFailedDownloads, a FORCE_REFRESH request or a connectivity broadcast.
     */
    private HashMap<String, DownloadResult> failedDownloads = new HashMap<String, DownloadResult>();
    /**
     * Filled lazily by getFileCache.
     */
    private FileCache fileCache;
    /**
     * Filled by prepareParams with the last DataCache found in caches.
     */
    private DataCache memoryCache;
    private Class<? extends Object> errorTargetClass;
    /**
     * Created and registered once in setContext; later calls reuse it.
     */
    private BroadcastReceiver connectivityReceiver;


    public DataFetcher() {

    }

    /**
     * Uses the listener of the given params, not of result.getParams(). With null params only an
     * error is logged, and a null listener is skipped.
     */
    private static void notifyFetchDataListener(DownloadResult result, DownloadParameters params) {
    	if(params == null) {
    		DebugingUtils.e(DataFetcher.class.getSimpleName(), "No params so no one gets notified about finished download");
    	} else {
    		FetchListener listener = params.getFinishedListener();
    		if(listener != null) {
    			listener.onFetchDataFinished(result.getResultEvent());
    		}
    	}
    }

	/**
     * Adds a new cache to this FetchData
     */
    public void addCache(DownloadCache cache) {
        if (cache == null) {
            throw new IllegalArgumentException("Cache is not allowed to be null");
        }
        caches.add(cache);
    }

    /**
     * Add a new downloader to this fetch data
     */
    public void addDataDownloader(DownloaderFactory.DownloaderBuilder builder) {
        downloaderFactory.addDownloaderBuilder(builder);
    }

    public void addGeneralHeader(String key, String value) {
        // Before setContext this throws a NullPointerException, because createHeaders reads the
        // locale from the still-null context. A key put here replaces the existing value, so
        // addGeneralHeader("Accept-Language", "de") overrides the locale value.
        createHeaders();
        headers.put(key, value);
    }

    public void addGeneralHeaders(Map<String, String> headers) {
        createHeaders();
        this.headers.putAll(headers);
    }

    /**
     * these downloads are of low priority and may be delayed
     * @param params to download the given data
     */
    public void addNonImportantDownload(DownloadParameters params) {
    	// Synchronized because handleNonImportantDownloads drains the same queue. The entry only
    	// starts on the next drain, which follows a started or finished request.
    	synchronized (nonImportantDownloads) {
    		nonImportantDownloads.add(params);
		}
    }

    public void addParser(String identifier, KwDataParser parser) {
        if (parser == null) {
            throw new IllegalArgumentException("Parser is not allowed to be null");
        }
        if (identifier == null) {
            throw new IllegalArgumentException("Extension is not allowed to be null");
        }
        // A second parser under the same identifier replaces the first, while keeping the original
        // insertion position.
        this.parsers.put(identifier, parser);
    }

    /**
     * These standard parameters will be added to every request
     */
    public void addStandardParameter(String key, String value) {

        // A key added twice keeps the last value; these values win over caller parameters in
        // generateUrl(String, Map).
        stdParams.put(key, value);
    }

    public void clearFailedDownloads() {
        failedDownloads.clear();
    }

    public void fetchData(DownloadParameters params) {
        // Asynchronous: the result arrives only through the listener in params, possibly at once
        // from the failed-download store.
        handleDownloadTask(params);
    }

    public void fetchData(String url, FetchListener finishedListener, Class<? extends Object> targetClass) {
        DownloadParameters params = new DownloadParameters();
        params.setUrl(url);
        params.setFinishedListener(finishedListener);
        params.setTargetClass(targetClass);
        // Boxed as a Long. This parameter must hold a Long, because checkIfFailedDownload casts it
        // and prepareParams compares it with Long.valueOf(FORCE_REFRESH). After
        // setStdInterval(FORCE_REFRESH), every call here bypasses and clears the failed downloads.
        params.addParameter("Memory Cache Interval", stdInterval);
        fetchData(params);
    }

	public void fetchData(String url, FetchListener finishedListener, TypeReference typeReference) {
		DownloadParameters params = new DownloadParameters();
        params.setUrl(url);
        params.setFinishedListener(finishedListener);
        // The type reference goes into the parameter map in place of a target class.
        params.addParameter("Type reference", typeReference);
        params.addParameter("Memory Cache Interval", stdInterval);
        fetchData(params);
	}

    public void fetchDataIfOnWifi(DownloadParameters params) {
        // When not on Wi-Fi nothing happens and the listener is never called.
        if(NetworkUtils.isWifiConnected(context)) fetchData(params);
    }

    /**
	 * @param relativeUrl appended to the base url
     * @return full URL including base URL
     */
    public String generateUrl(String relativeUrl) {
        // Passes an empty map, so standard parameters are not added here, unlike the two-argument
        // overload.
        return generateUrlWithParams(relativeUrl, new HashMap<String, String>(), apiIdentifier, baseUrl);
    }

    /**
	 * @param relativeUrl appended to the base url
     * @return full URL including base URL
     */
    public String generateUrl(String relativeUrl, Map<String, String> params) {
        HashMap<String, String> mergedParams = new LinkedHashMap<String, String>();
        if (params != null) mergedParams.putAll(params);
        // stdParams are put last, so on a shared key the standard value replaces the caller's:
        // caller lang=de with standard lang=en yields lang=en.
        if (!stdParams.isEmpty()) mergedParams.putAll(stdParams);
        return generateUrlWithParams(relativeUrl, mergedParams, apiIdentifier, baseUrl);
    }

    public String getApiIdentifier() {
        return apiIdentifier;
    }

    public void setApiIdentifier(String apiIdentifier) {
        if (StringUtils.isEmpty(apiIdentifier)) {
			this.apiIdentifier = null;
            if (logging) DebugingUtils.d(getClass().getSimpleName(), "Setting an empty api identifier is not very usefull");
		}
		this.apiIdentifier = apiIdentifier;
    }

    public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		UrlUtils.checkBaseUrl(baseUrl);
		this.baseUrl = baseUrl;
	}

	public long getCacheInterval() {
        return stdInterval;
    }

    public LinkedList<DownloadCache> getCaches() {
		// Returns the live list, so changes made through it act on this fetcher directly.
		return caches;
	}

    /**
     * Synchronous variant: cache lookup and download run on the calling thread. Unlike fetchData,
     * it neither joins nor registers running downloads, ignores IGNORE_FAILED_DOWNLOADS_KEY, does
     * not notify the listener and does not put downloaded data into the caches.
     */
    public DownloadResult getData(DownloadParameters params) {
        DownloadResult dr;
        prepareDownloadTask(params);
        DownloadResult failedDownload = failedDownloads.get(params.getUniqueIdentifier());
		// Inside the back-off window the stored copy is returned, which carries no stream or
		// connection.
		if(failedDownload != null && System.currentTimeMillis() < failedDownload.getEarliestRetry()) {
			DebugingUtils.e(LOG_DOWNLOADING_TAG, DOWNLOAD_FAILED_BEFORE + failedDownload.getBackOff() + " " +params.getUrl());
			dr = failedDownload;
		} else {
			dr = deliverFromCaches(params);
	        if (dr != null) {
	        	DebugingUtils.d(getClass().getSimpleName(), "Deliviering from cache");
	        } else {
		        dr = downloadData(params);
		        // A null result from the downloader is passed on without parsing.
		        if (dr == null) return null;
		        dr = handleResultStream(dr);
	        }
		}

        return dr;
    }

    public FileCache getFileCache() {
    	// Takes the first FileCache in caches and keeps it in the field; if there is none it
    	// returns null and searches again on the next call.
    	if(fileCache == null) {
			for (DownloadCache cache : caches) {
				if (cache instanceof FileCache) {
					fileCache = (FileCache) cache;
					break;
				}
			}
		}
    	return fileCache;
    }

    public DataCache getMemoryCache() {
    	return memoryCache;
    }

	/**
     * @return the interval to cache grabbed data
     */
    public long getStdInterval() {
        return stdInterval;
    }

    /**
     * Set the interval time used to cache grabbed data
     *
     * @param stdInterval in milliseconds
     */
    public void setStdInterval(long stdInterval) {

        this.stdInterval = stdInterval;
    }

    public HashMap<String, String> getStdParams() {
		return this.stdParams;
	}

    public DownloadResult handleResultStream(DownloadResult result) {

        // GetDataTask and getData both parse through here, so overriding this changes parsing for
        // both paths.
        return KwDataParser.ParserUtils.parseObjectFromStream(result);
    }

    /**
     * Can be overwritten to implement behaviour for low memory
     */
    public void onLowMemory() {
        for (DownloadCache cache : caches) {
            cache.onLowMemory();
        }
    }

    /**
     * Prepares the params object. add something here if you wish
     */
    public void prepareParams(DownloadParameters params) {
        params.setContext(context);
        params.addParsers(parsers);
		// Any non-null value under "not insert header" skips the general headers.
		if (params.getParameter("not insert header") == null) {
			params.addHeaders(headers);
		}
        // The loop has no break, so with several DataCache entries the last one becomes
        // memoryCache; once set, it is kept.
        if(memoryCache == null) {
			for (DownloadCache cache : caches) {
				if (cache instanceof DataCache) {
					memoryCache = (DataCache) cache;
				}
			}
		}
        params.setFileCache(getFileCache());
        params.setErrorClass(errorTargetClass);
        params.generateUrl(this);
		Object longtmp = params.getParameter("Memory Cache Interval");
		// if download interval == 0 then user wants to refresh explicitely so delete failed downloads
        if(longtmp != null && longtmp.equals(Long.valueOf(FORCE_REFRESH))) {
			clearFailedDownloads();
		}
    }

    public void setContext(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context is not allowed to be null in DataFetcher");
        } else {
            // Keeps the application context, which lives as long as the process, for the receiver
            // registration and later requests.
            this.context = context.getApplicationContext();
        }
        // Registered only on the first call; later calls with another context reuse the existing
        // receiver.
        if (connectivityReceiver == null) {
        connectivityReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Any connectivity broadcast that does not report total loss of connection clears
                // all failed downloads, so they can be retried at once.
                if(!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                	synchronized (failedDownloads) {
						clearFailedDownloads();
					}
                }
            }
        };
        this.context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        // Must follow the context assignment, because createHeaders reads the locale from context.
        createHeaders();
    }

	public void setErrorClass(Class<? extends Object> targetErrorClass) {
		this.errorTargetClass = targetErrorClass;
	}

	public void setLogging(boolean logging) {
        this.logging = logging;
    }

    /**
     * Call this function to shut down, so for instance caches can be saved
     */
    public void shutDown() {
    	// fileCache is only filled after getFileCache has run, which prepareParams does on each
    	// request.
    	if(fileCache != null) fileCache.close();
    }

    /**
     * Called when a download task has finished
     *
     * @param result downloaded data
     */
    protected void dataRetrieved(DownloadResult result) {
        if (result == null) {
            // Even with a null result, queued downloads get a chance to start.
            handleNonImportantDownloads();
            DebugingUtils.e(getClass().getSimpleName(), "argh retrieved a null result");
        } else {
        	// A repeated failure doubles the stored back-off (for example 1000, then 2000, then
        	// 4000); a first failure stores a stripped copy.
        	if(!CommunicationEvent.isUsable(result.getResultEvent())) {
				DownloadResult failedDownload = failedDownloads.get(result.getParams().getUniqueIdentifier());
				if(failedDownload != null) {
					failedDownload.setBackOff(2 * failedDownload.getBackOff());
				} else {
					result.setBackOff(result.getBackOff());
					addFailedDownload(result);
				}
        	}
        	// Every non-null result is handed to all caches, whether it failed or not.
        	for (DownloadCache cache : caches) {
                cache.cacheData(result);
            }
        	synchronized (runningDownloads) {
        		// The slot is freed before draining, so a queued download can take it.
        		runningDownloads.remove(result.getParams().getUniqueIdentifier());
        		handleNonImportantDownloads();
        	}
            // For joined requests this listener is a JoinFetchDataListener that passes the one
            // result to every waiting listener.
            notifyFetchDataListener(result, result.getParams());
        }
    }

    protected DownloadResult downloadData(DownloadParameters params) {

        // The factory picks the downloader from params; the returned stream is not parsed yet.
        return downloaderFactory.getDownloader(params).downloadData(params);
    }

    protected String generateUrlWithParams(String relativeUrl, HashMap<String, String> params, String apiIdentifier, String baseUrl) {

        return UrlUtils.generateUrl(baseUrl, apiIdentifier, relativeUrl, params);
    }
    
    protected DownloadResult getFromMemoryCache(DownloadParameters params) {
    	
    	// Returns null until prepareParams has found a DataCache.
    	return (memoryCache == null || params == null) ? null : memoryCache.getFromCache(params);
    }
    
    protected void handleNonImportantDownloads() {
    	synchronized (nonImportantDownloads) {
    		// Runs while the queue is not empty and at most 25 downloads are running.
    		// addtoRunningDownloads still accepts at size 25, so up to 26 can run: with 25
    		// running, one more starts and the loop stops at 26. Each dequeued request starts,
    		// joins a running one, or is answered from the failed store.
    		while(!nonImportantDownloads.isEmpty() && runningDownloads.size() <= MAX_SIMUL_DOWNLOADS ) {
    			fetchData(nonImportantDownloads.removeLast());
    		}
		}
    }

    protected boolean shouldNotParse(DownloadResult result) {
    	DownloadParameters dp = result.getParams();
        return (dp != null && dp.getParameter(SHOULD_NOT_PARSE) != null && dp.getParameter(SHOULD_NOT_PARSE) instanceof Boolean) ?
        		(Boolean) dp.getParameter(SHOULD_NOT_PARSE) : false;
    }

    /**
     * @param result stored as failed download, as a copy without data, connection and listener
     */
    private void addFailedDownload(DownloadResult result) {
    	// The copy gets its own params object, so clearing its listener leaves the listener of the
    	// original params, which is notified afterwards, in place.
    	DownloadResult drCopy = new DownloadResult(result);
    	// Only the stream, response and connection are dropped, so the stored entry keeps no
    	// reference to them.
    	drCopy.setDataInputStream(null);
    	drCopy.setResponse(null);
    	drCopy.setConnection(null);
		drCopy.getParams().setFinishedListener(null);
		// Keyed by the original params' identifier, replacing any earlier entry.
		failedDownloads.put(result.getParams().getUniqueIdentifier(), drCopy);
	}

    /**
     * @return true if download should be delegated
     */
    private boolean addtoRunningDownloads(DownloadParameters downloadParams) {
        // Returns true when the caller must not start a download, either because the request was
        // queued or because it joined a running one.
        synchronized (runningDownloads) {
            DownloadParameters tmp = runningDownloads.get(downloadParams.getUniqueIdentifier());
            if (tmp == null) {
                // The limit is checked before inserting: with 25 entries a new request is
                // accepted, with 26 it is queued.
                if (runningDownloads.size() > MAX_SIMUL_DOWNLOADS) {
                	nonImportantDownloads.add(downloadParams);
                	return true;
                } else {
                    runningDownloads.put(downloadParams.getUniqueIdentifier(), downloadParams);
                    return false;
                }
            } else {
                // Same identifier already running: the new listener is attached to the running
                // params, which wrap their listener in a JoinFetchDataListener only once, so all
                // callers get the single result.
                FetchListener listener = tmp.getFinishedListener();
                if(listener instanceof JoinFetchDataListener) {
                	((JoinFetchDataListener)listener).addListener(downloadParams.getFinishedListener());
                } else {
                	JoinFetchDataListener jfdl = new JoinFetchDataListener(listener);
                	jfdl.addListener(downloadParams.getFinishedListener());
                	tmp.setFinishedListener(jfdl);
                }
                return true;
            }
        }
    }

	/**
	 * @param downloadParams Download parameters which may be affected
	 * @return true iff download should not be performed.
	 */
	private boolean checkIfFailedDownload(DownloadParameters downloadParams) {
		Object b = downloadParams.getParameter(IGNORE_FAILED_DOWNLOADS_KEY);
		Object l = downloadParams.getParameter("Memory Cache Interval");
    	// The casts require a Boolean and a Long under these keys; any other type throws
    	// ClassCastException.
    	boolean ignoreFailedDownloads = (b != null && ((Boolean) b).booleanValue())
				|| (l != null && ((Long) l).longValue() == FORCE_REFRESH);
    	if(ignoreFailedDownloads) {
    		DebugingUtils.d(LOG_DOWNLOADING_TAG, "Ignoring failed downloads as specified by download params " + downloadParams.getUrl());
    	} else {
			DownloadResult failedDownload = failedDownloads.get(downloadParams.getUniqueIdentifier());
			if(failedDownload != null && System.currentTimeMillis() < failedDownload.getEarliestRetry()) {
				DebugingUtils.e(LOG_DOWNLOADING_TAG, DOWNLOAD_FAILED_BEFORE + failedDownload.getBackOff() + " " +downloadParams.getUrl());
				// Within the back-off window, the stored failed result goes to this request's
				// listener immediately and no download runs.
				notifyFetchDataListener(failedDownload, downloadParams);
				return true;
			}
		}
		return false;
	}

    /**
     * Takes data delivered from the caches; if there is some, removes the download from the running
     * downloads, notifies the listener and caches it, else downloads the data
     */
    private void cleanUpAfterDownload(DownloadParameters downloadParams, DownloadResult result) {
        // A miss (null result or no event) starts the real download; the running entry stays until
        // dataRetrieved removes it.
        if (result == null || result.getResultEvent() == null) {
            if (logging) DebugingUtils.d(getClass().getSimpleName(), "Could not get from Caches " + downloadParams.getUrl());
            startDownloadingData(downloadParams);
        } else {
            synchronized (runningDownloads) {
                // On a hit the slot is freed and the listener notified before the result is
                // written back into every cache, including the one that delivered it.
                runningDownloads.remove(result.getParams().getUniqueIdentifier());
            }
            notifyFetchDataListener(result, downloadParams);
            for(DownloadCache cache : caches) {
            	cache.cacheData(result);
			}
        }
    }

    private void createHeaders() {
    	if (headers == null) {
            headers = new HashMap<String, String>();
        }
    	// Added only when missing, so a caller-set Accept-Language survives; the value is
    	// Locale.toString(), for example "en_US".
    	if (!headers.containsKey("Accept-Language")) {
            String tmpLocale = context.getResources().getConfiguration().locale.toString();
            headers.put("Accept-Language", tmpLocale);
            if (logging) DebugingUtils.d(getClass().getSimpleName(), "Locale: " + tmpLocale);
        }
    }

    /**
     * Tries to deliver data from the caches
     *
     * @return the delivered data or null, if data couldn't be delivered from the caches
     */
    private DownloadResult deliverFromCaches(DownloadParameters downloadParams) {
        DownloadResult dr = null;
        /*
         * check which cache can possibly deliver a result
         */
        for (DownloadCache cache : caches) {
            // The first non-null result wins and later caches are not consulted.
            dr = cache.getFromCache(downloadParams);
            if (dr != null) break;
        }
        return dr;
    }

    /**
     * Handles pre- and postprocessing of downloading data
     */
    private void handleDownloadTask(final DownloadParameters downloadParams) {
        prepareDownloadTask(downloadParams);
        // The failed check runs first, so a request in back-off is neither joined nor registered.
        if (!checkIfFailedDownload(downloadParams) &&
        		!addtoRunningDownloads(downloadParams)) {
        	new SimpleAsyncTask() {
            	private DownloadResult downloadResults;

        		@Override
        		protected Void doInBackground(Void... params) {
        			// The cache lookup runs in doInBackground, and its result goes to
        			// cleanUpAfterDownload in onPostExecute.
        			downloadResults = deliverFromCaches(downloadParams);
        			return null;
        		}

        		@Override
        		protected void onPostExecute(Void result) {
        			super.onPostExecute(result);
        			cleanUpAfterDownload(downloadParams, downloadResults);
        		}
            }.execute();
        	// Drains the queue after starting this request.
        	handleNonImportantDownloads();

        }
    }

    private void prepareDownloadTask(DownloadParameters downloadParams) {
        if (downloadParams == null) {
            throw new IllegalArgumentException("Download params are not allowed to be null");
        }
        if (context == null) {
            throw new IllegalStateException("Context is not allowed to be null");
        }
        prepareParams(downloadParams);
        if (logging) DebugingUtils.d(LOG_DOWNLOADING_TAG, downloadParams.getUrl());
    }

    @SuppressLint("NewApi")
	private void startDownloadingData(DownloadParameters downloadParams) {
        GetDataTask gdt = new GetDataTask();
        // From Honeycomb on, plain execute() runs tasks one at a time, so the thread pool executor
        // is used to let downloads run in parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            gdt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, downloadParams);
        } else {
            gdt.execute(downloadParams);
        }
    }
    
    /**
     * Fans one result out to several listeners that requested the same identifier.
     */
    private class JoinFetchDataListener implements FetchListener {

    	private LinkedList<FetchListener> listeners = new LinkedList<FetchListener>();
    	/**
    	 * finished and result let a listener added after completion get the stored result at once.
    	 */
    	private boolean finished;
		private CommunicationEvent result;
    	
    	public JoinFetchDataListener(FetchListener listener) {
    		listeners.add(listener);
    	}

		public void addListener(FetchListener listener) {
			if(listener != null) {
				synchronized (listeners) {
					if(finished) {
						// A late listener is called right away, inside the lock, with the stored
						// result.
						listener.onFetchDataFinished(result);
					} else {
						listeners.add(listener);
					}
				}
			}
		}
		@Override
		public void onFetchDataFinished(CommunicationEvent result) {
			synchronized (listeners) {
				// Iterates a copy, so a listener that adds another listener from its callback does
				// not modify the list being iterated.
				ArrayList<FetchListener> tmp = new ArrayList<FetchListener>();
				tmp.addAll(listeners);
				for(FetchListener fetchlistener : tmp) {
					if(fetchlistener != null) fetchlistener.onFetchDataFinished(result);
				}
				finished = true;
				this.result = result;
			}
		}
    }

    /**
     * Task for downloading and parsing data
     */
    public final class GetDataTask extends AsyncTask<DownloadParameters, Integer, DownloadResult> {

        @Override
        protected DownloadResult doInBackground(DownloadParameters... params) {
            DownloadResult result = null;
            // Returns null when called without params; otherwise it downloads and parses the first
            // params only.
            if (params.length < 1) {
                result = null;
            } else {
                DownloadParameters dn = params[0];
                result = downloadData(dn);
                return handleResultStream(result);
            }
            return result;
        }

        @Override
        protected void onPostExecute(DownloadResult result) {
            // Passes the parsed result, including null, to dataRetrieved.
            dataRetrieved(result);
        }
    }
}
