/*
 * Loads the landing-page texts from landingsUrl and caches them in a process-wide singleton.
 * getLandings answers from the cached Landingpages when present and otherwise downloads through
 * the application's DataFetcher. The public fetchLandings passes no callback and only fills the
 * cache. landingsUrl must be set before the first download, since it is read when the request is
 * built.
 */
package de.renmezo.seventv.models.landings;

import de.renmezo.seventv.core.MegaApplication;

import net.selsavik.android.lib.datadownloading.DataFetcher;
import net.selsavik.android.lib.datadownloading.DownloadParameters;
import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

public class LandingPageHelper {

    public static String landingsUrl;

    private static LandingPageHelper instance;

    private Landingpages landings;

    public interface OnLoadingFinished {
        void onFailure();
        void onSuccess(Landingpages landings);
    }

    public static synchronized LandingPageHelper getInstance() {
        // Synchronized so concurrent first calls cannot create two instances.
        return instance == null ? instance = new LandingPageHelper() : instance;
    }

    public void fetchLandings(MegaApplication application) {
        fetchLandings(application, null);
    }

    public void getLandings(MegaApplication application, OnLoadingFinished callback) {
        if (landings != null) {
            // Called synchronously here but later from the fetch listener when nothing is cached,
            // so callers must handle both timings.
            callback.onSuccess(landings);
        } else {
            fetchLandings(application, callback);
        }
    }

    private void fetchLandings(MegaApplication application, final OnLoadingFinished callback) {
        final DataFetcher dataFetcher = application.getDataFetcher();
        final DownloadParameters downloadParameters = DownloadParameters.createDownloadParams(dataFetcher, landingsUrl, new FetchListener() {
            @Override
            public void onFetchDataFinished(CommunicationEvent communicationEvent) {
                // A failed download leaves landings unchanged, so while it is still null the next
                // getLandings call downloads again.
                if (CommunicationEvent.isUsable(communicationEvent, Landingpages.class)) {
                    landings = (Landingpages) communicationEvent.getResult();
                    // The callback is null when the download was started by the public
                    // fetchLandings, which only fills the cache.
                    if (callback != null) {
                        callback.onSuccess(landings);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }
        }, Landingpages.class, 0L);
        dataFetcher.fetchData(downloadParameters);
    }
}
