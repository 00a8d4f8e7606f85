/*
 * Loads the ad configuration and keeps its display-ad part in a static field shared by every
 * instance. refreshIfStale decides when to refetch, and fetchAdConfig picks one or two sources
 * from the ad type that AdUriParser holds: a default config URL chosen by device class, and a URL
 * taken from the launch URI. Exactly one fetch per call carries the callback, which clears the
 * shared in-progress flag, stores the result through handleAdConfig, records the fetch time and
 * forwards the event. Readers such as PrestitialController then read the stored value through
 * getDisplayAd.
 */
package de.renmezo.seventv.ads;

import android.text.TextUtils;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaBaseActivity;
import de.renmezo.seventv.activities.SplashScreen;
import de.renmezo.seventv.activities.SubVideoActivity;
import de.renmezo.seventv.core.CachingDataFetcher;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.models.ads.AdConfig;
import de.renmezo.seventv.models.ads.AdDisplay;
import de.renmezo.seventv.ui.DisplayUtils;

import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

public class AdConfigController {

    private MegaBaseActivity activity;
    /**
     * Static, so a config fetched from one activity is visible to controllers created later by
     * other activities; it is kept until a later usable result carries a non-null display ad.
     */
    private static AdDisplay displayAd;
    /**
     * Static guard shared by all instances; only the internal callback clears it.
     */
    private static boolean fetchInProgress = false;

    public AdConfigController(MegaBaseActivity activity) {
        this.activity = activity;
    }

    /**
     * The threshold 54000000 ms is 15 h × 3600 s × 1000 ms. A SubVideoActivity never triggers a
     * refresh here, while a SplashScreen always does, whatever the last fetch time.
     */
    public void refreshIfStale() {
        // refetch after 15 hours, and always on the splash screen
        if (!(activity instanceof SubVideoActivity) &&
                ((System.currentTimeMillis() - ((MegaApplication) activity.getApplication()).getLastSeenTime() > 54000000L) ||
                activity instanceof SplashScreen)) {
            // Passing true asks the caching fetcher for fresh data; no listener is needed because
            // the internal callback already stores the result.
            fetchAdConfig(null, true);
        }
    }

    public void fetchAdConfig(final FetchListener listener, final boolean fetchNew) {
        // A SubVideoActivity skips this guard, so it can start a fetch even while another is still
        // running.
        if (!(activity instanceof SubVideoActivity) && fetchInProgress) {
            return;
        }

        final MegaApplication application = (MegaApplication) activity.getApplication();
        final FetchListener callback = new FetchListener() {
            @Override
            public void onFetchDataFinished(CommunicationEvent event) {
                // Cleared before the usability check, so a failed or unusable fetch still unblocks
                // the next call.
                fetchInProgress = false;
                if (CommunicationEvent.isUsable(event)) {
                    handleResult(event);
                }

                // Recorded even on failure, so refreshIfStale waits another 15 hours after a
                // failed fetch unless the screen is the splash screen.
                application.setLastSeenTime(System.currentTimeMillis());
                if (listener != null) {
                    listener.onFetchDataFinished(event);
                }
            }
        };

        final AdUriParser adUriParser = application.getAppStateHandler();
        // Set before the switch so that the guard is active while both fetches are pending.
        fetchInProgress = true;
        switch (adUriParser.getAdType()) {
            case 0: // no ad parameters
                fetchDefaultAdConfig(callback, fetchNew, application);
                break;
            case 1: // video and display ad parameters
                fetchAdConfigFromUrl(callback, fetchNew, application, adUriParser);
                break;
            // With display parameters only, the default config drives the callback and the URI
            // config is fetched without a listener.
            case 3: // display ad parameters only
                fetchDefaultAdConfig(callback, fetchNew, application);
                fetchAdConfigFromUrl(null, fetchNew, application, adUriParser);
                break;
            // Covers type 2 (video only) and any other value: the default config is fetched
            // silently and the URI config result drives the callback.
            default:
                fetchDefaultAdConfig(null, fetchNew, application);
                fetchAdConfigFromUrl(callback, fetchNew, application, adUriParser);
                break;
        }
    }

    protected void fetchDefaultAdConfig(FetchListener listener, boolean fetchNew, MegaApplication application) {
        CachingDataFetcher dataFetcher = (CachingDataFetcher) application.getDataFetcher();
        dataFetcher.fetchCached(getAdConfigUrl(), listener, AdConfig.class, fetchNew);
    }

    protected void fetchAdConfigFromUrl(FetchListener listener, boolean fetchNew, MegaApplication application, AdUriParser adUriParser) {
        CachingDataFetcher dataFetcher = (CachingDataFetcher) application.getDataFetcher();
        dataFetcher.fetchCached(adUriParser.getAdUrl(), listener, AdConfig.class, fetchNew);
    }

    private void handleResult(CommunicationEvent event) {
        DebugingUtils.e("Prestitials", "AdConfigController: handleResult");
        if (!CommunicationEvent.isUsable(event)) {
            DebugingUtils.e("Prestitials", "AdConfigController: handleResult: not usable");

            return;
        }

        handleAdConfig(event);
    }

    /**
     * Only a non-null display ad replaces the stored one; a config without one leaves the previous
     * value in place.
     */
    public void handleAdConfig(CommunicationEvent event) {
        AdConfig adConfig = (AdConfig) event.getResult();
        DebugingUtils.e("Prestitials", "AdConfigController: handleResult: adConfig: "+adConfig);

        if (adConfig != null) {
            AdDisplay adDisplay = adConfig.getDisplayAd();
            DebugingUtils.e("Prestitials", "AdConfigController: handleResult: adDisplay: "+adDisplay);
            if (adDisplay != null) {
                displayAd = adDisplay;
                // When the launch URI carries display-ad parameters, the site id is overwritten
                // with the slot built from them, for example "site/zone"; an empty slot keeps the
                // configured id.
                if (isSubVideoAdEnabled()) {
                    String siteId = getSiteId();
                    if (!TextUtils.isEmpty(siteId)) {
                        displayAd.setSiteId(siteId);
                    }
                }
            }
        }
    }

    private String getSiteId() {
        return ((MegaApplication) activity.getApplication()).getAppStateHandler().getDisplayAdSlot();
    }

    private boolean isSubVideoAdEnabled() {
        return ((MegaApplication) activity.getApplication()).getAppStateHandler().hasDisplayAd();
    }

    /**
     * Tablets and phones read different string resources, so each device class receives its own
     * config.
     */
    protected String getAdConfigUrl() {
        DisplayUtils displayUtils = DisplayUtils.getInstance(activity);

        return displayUtils.isTablet()
                ? activity.getString(R.string.ad_config_url_tablet)
                : activity.getString(R.string.ad_config_url_phone);
    }

    public AdDisplay getDisplayAd() {
        return displayAd;
    }

}
