/*
 * Builds DownloadParameters for each kind of request and picks a memory-cache lifetime before
 * passing the request to the library fetcher. Requests are tuned through string-keyed parameters:
 * "Memory Cache Interval" in milliseconds, "ignoreFailedDownloads", "FORCE_REFRESH" and
 * "should_not_parse". handleResultStream reads the last of these and returns the result unparsed
 * when it is set. The URL-based lifetime rule lives in applyCacheInterval, which both
 * fetchData(String, ...) and fetchWithCacheOption use.
 */
package de.renmezo.seventv.core;

import android.text.TextUtils;

import de.renmezo.seventv.models.Screen;

import net.selsavik.android.lib.datadownloading.DataFetcher;
import net.selsavik.android.lib.datadownloading.DownloadParameters;
import net.selsavik.android.lib.datadownloading.model.DownloadResult;

public class CachingDataFetcher extends DataFetcher {

    /**
     * Unlike fetchData(String, ...), this does not check the url for emptiness. It hands off to
     * fetchData(DownloadParameters), which this class does not override.
     */
    public void fetchCached(String url, net.selsavik.android.lib.datadownloading.FetchListener fetchListener, Class<?> targetClass, boolean forceRefresh) {
        DownloadParameters downloadParameters = new DownloadParameters();
        downloadParameters.setUrl(url);
        downloadParameters.setFinishedListener(fetchListener);
        downloadParameters.setTargetClass(targetClass);
        // An explicit false means handleResultStream sends the response through the registered
        // parser.
        downloadParameters.addParameter("should_not_parse", false);
        if (forceRefresh) {
            // A zero interval is the same value retryPendingRequests sets so that requests go over
            // the network again instead of being served from memory.
            downloadParameters.addParameter("Memory Cache Interval", 0L);
            downloadParameters.addParameter("ignoreFailedDownloads", true);
        } else {
            // 21600000 ms is 6 hours (6 * 60 * 60 * 1000).
            downloadParameters.addParameter("Memory Cache Interval", 21600000L);
        }
        fetchData(downloadParameters);
    }

    @Override
    public void fetchData(String url, net.selsavik.android.lib.datadownloading.FetchListener fetchListener, Class<?> targetClass) {
        // TextUtils.isEmpty covers both null and "", so such a request is dropped and the listener
        // is never called.
        if (!TextUtils.isEmpty(url)) {
            DownloadParameters downloadParameters = new DownloadParameters();
            downloadParameters.setUrl(url);
            downloadParameters.setFinishedListener(fetchListener);
            downloadParameters.setTargetClass(targetClass);
            applyCacheInterval(url, downloadParameters);
            super.fetchData(downloadParameters);
        }
    }

    /**
     * forceRefresh takes priority over the URL rule. With forceRefresh false, a "homepage" url
     * still gets interval 0 and FORCE_REFRESH, while any other url gets 120000 ms.
     */
    public void fetchWithCacheOption(String url, net.selsavik.android.lib.datadownloading.FetchListener fetchListener, Class<?> targetClass, boolean forceRefresh) {
        if (!TextUtils.isEmpty(url)) {
            DownloadParameters downloadParameters = new DownloadParameters();
            downloadParameters.setUrl(url);
            downloadParameters.setFinishedListener(fetchListener);
            downloadParameters.setTargetClass(targetClass);
            if (forceRefresh) {
                downloadParameters.addParameter("Memory Cache Interval", 0L);
                downloadParameters.addParameter("ignoreFailedDownloads", true);
            } else {
                applyCacheInterval(url, downloadParameters);
            }
            super.fetchData(downloadParameters);
        }
    }

    /**
     * Sets should_not_parse to true, so the caller receives the raw result. It is cached for
     * 900000 ms, which is 15 minutes. The url is not checked for emptiness.
     */
    public void fetchUnparsedCached(String url, net.selsavik.android.lib.datadownloading.FetchListener fetchListener, Class<?> targetClass) {
        DownloadParameters downloadParameters = new DownloadParameters();
        downloadParameters.addParameter("should_not_parse", true);
        downloadParameters.setUrl(url);
        downloadParameters.setFinishedListener(fetchListener);
        downloadParameters.addParameter("Memory Cache Interval", 900000L);
        downloadParameters.setTargetClass(targetClass);
        fetchData(downloadParameters);
    }

    /**
     * Every screen fetch uses interval 0 and the Screen.ScreenWrapper target type, and it skips
     * the URL rule entirely.
     */
    public void fetchScreen(String url, net.selsavik.android.lib.datadownloading.FetchListener fetchListener) {
        DownloadParameters downloadParameters = new DownloadParameters();
        downloadParameters.setUrl(url);
        downloadParameters.setTargetClass(Screen.ScreenWrapper.class);
        downloadParameters.addParameter("Memory Cache Interval", 0L);
        downloadParameters.setFinishedListener(fetchListener);
        super.fetchData(downloadParameters);
    }

    @Override
    public DownloadResult handleResultStream(DownloadResult result) {
        // shouldNotParse reads the "should_not_parse" flag placed on the request by fetchCached or
        // fetchUnparsedCached.
        if (shouldNotParse(result)) {
            return result;
        }
        return super.handleResultStream(result);
    }

    private void applyCacheInterval(String url, DownloadParameters downloadParameters) {
        // This is a substring test anywhere in the url, query string included. For example,
        // ".../format/show/12" gets interval 0 and FORCE_REFRESH.
        if (url.contains("homepage") || url.contains("format/show")) {
            downloadParameters.addParameter("Memory Cache Interval", 0L);
            downloadParameters.addParameter("FORCE_REFRESH", true);
        } else {
            // 120000 ms is 2 minutes (2 * 60 * 1000).
            downloadParameters.addParameter("Memory Cache Interval", 120000L);
        }
    }
}
