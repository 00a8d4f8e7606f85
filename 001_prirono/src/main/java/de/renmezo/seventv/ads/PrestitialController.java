/*
 * Decides whether to show a full-screen prestitial ad and shows it. init reloads the show count
 * and last-shown time from default shared preferences and reads the interval, the maximum count,
 * the ad unit and the targeting from the display ad that AdConfigController stored. It then asks
 * shouldShowPrestitial, which may reset or update the stored counters. showPrestitial loads an
 * interstitial; the count rises only when an ad actually loads. The adInFlight flag blocks a
 * second ad until the current one fails or is closed.
 */
package de.renmezo.seventv.ads;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.selsavik.androidstdlib.utils.StringUtils;

import de.renmezo.seventv.activities.MegaBaseActivity;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.models.ads.AdDisplay;
import de.renmezo.seventv.models.ads.AdDisplayFrequency;
import de.renmezo.seventv.models.ads.AdDisplayFrequencyInterstitial;
import de.renmezo.seventv.models.ads.Target;

public class PrestitialController {

    private final String countKey = "KEY_PRESTITIAL_COUNT";
    private final String timestampKey = "KEY_PRESTITIAL_TIMESTAMP";

    /**
     * Persisted under countKey and timestampKey, so the limit holds across app restarts.
     */
    private int shownCount;
    private int maxCount;
    private long lastShownTime;
    private long intervalMillis;
    private String adUnitId;
    private MegaBaseActivity activity;
    private Bundle targetParams;
    /**
     * Per instance, not persisted; set only once an ad has loaded and is shown.
     */
    private boolean adInFlight = false;

    public static boolean prestitialEnabled = false;

    public PrestitialController(MegaBaseActivity activity) {
        this.activity = activity;
    }

    public void setIntervalMillis(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Each step of the chain may be null, and a missing step means no prestitial and no change to
     * interval, maximum or ad unit.
     */
    public void init() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        shownCount = settings.getInt(countKey, 0);
        lastShownTime = settings.getLong(timestampKey, 0);
        DebugingUtils.e(getClass().getSimpleName(), "PrestitialController: init: adCount: "+shownCount);
        AdConfigController controller = activity.getStateTracker();

        if (controller != null) {
            AdDisplay adDisplay = controller.getDisplayAd();
            if (adDisplay != null) {
                AdDisplayFrequency displayFrequency = adDisplay.getFrequency();
                if (displayFrequency != null) {
                    AdDisplayFrequencyInterstitial interstitial = displayFrequency.getInterstitial();
                    if (interstitial != null) {
                        setIntervalMillis(interstitial.getInterval());
                        setMaxCount(interstitial.getNumber());
                        setAdUnitId(adDisplay.getAdUnitId().getSplashscreen());
                        applyTargetParams(adDisplay.getTarget());
                        if (shouldShowPrestitial()) {
                            showPrestitial();
                        }
                    }
                }
            }
        }
    }

    /**
     * Reuses one Bundle and clears it, so pairs from an earlier config never linger.
     */
    private void applyTargetParams(Target target) {
        if (targetParams == null) {
            targetParams = new Bundle();
        } else {
            targetParams.clear();
        }

        if (target != null && target.getPrestitial() != null) {
            for (String[] params : target.getPrestitial()) {
                try {
                    // Each entry is expected as {key, value}; an array shorter than two throws and
                    // is skipped, and any extra elements are ignored.
                    targetParams.putString(params[0], params[1]);
                } catch (IndexOutOfBoundsException e) {
                    // incomplete key/value pairs are skipped
                }
            }
        }
    }

    /**
     * Order matters: an active display ad or an elapsed interval resets the counter, and a first
     * run stamps the time, and each of these shows the ad. Only inside the interval does the count
     * limit apply. For example, with an interval of 3600000 ms, a maximum of 2, the last show 10
     * minutes ago and a count of 1, it returns true; with a count of 2 it returns false.
     */
    private boolean shouldShowPrestitial() {
        if (TextUtils.isEmpty(adUnitId) || adInFlight) {
            return false;
        }

        if (isDisplayAdEnabled()) {
            reset();
        } else if (isFirstShow()) {
            saveLastShownTime(System.currentTimeMillis());
        } else if (isIntervalElapsed()) {
            reset();
        } else {
            return isBelowMaxCount();
        }
        return true;
    }

    private boolean isDisplayAdEnabled() {
        return ((MegaApplication) activity.getApplication()).getAppStateHandler().hasDisplayAd();
    }

    private boolean isIntervalElapsed() {
        // Measured from the stored timestamp, which reset and the first show set, not from each ad
        // shown.
        return System.currentTimeMillis() - lastShownTime > intervalMillis;
    }

    private boolean isFirstShow() {
        return lastShownTime == 0;
    }

    private boolean isBelowMaxCount() {
        return shownCount < maxCount;
    }

    private void reset() {
        adInFlight = false;
        saveShownCount(0);
        saveLastShownTime(System.currentTimeMillis());
    }

    private void saveShownCount(int i) {
        shownCount = i;
        // commit writes synchronously, so the value is stored before the next init reads it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt(countKey, shownCount).commit();
    }

    private void saveLastShownTime(long currentTimeMillis) {
        lastShownTime = System.currentTimeMillis();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong(timestampKey, currentTimeMillis).commit();
    }

    public void onResumeFromBackground() {
        DebugingUtils.d(getClass().getSimpleName(), "handleAppResumesFromBackground()");

        // Rerunning init reloads the persisted state and the current ad config, so a resume can
        // show another ad.
        init();
    }

    private void showPrestitial() {
        if (StringUtils.isEmpty(adUnitId)) {
            return;
        }
        final PublisherInterstitialAd adView = new PublisherInterstitialAd(activity);
        adView.setAdUnitId(adUnitId);
        // With display-ad parameters in the launch URI, the targeting comes from AdUriParser;
        // otherwise the config's prestitial pairs are sent as extras.
        PublisherAdRequest adRequest = isDisplayAdEnabled()
                ? getPreloadedAdRequest()
                : new PublisherAdRequest.Builder().addNetworkExtras(new AdMobExtras(targetParams)).build();

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Counting on load rather than on request means failed loads do not use up the
                // limit.
                saveShownCount(++shownCount);
                adInFlight = true;
                adView.show();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                adInFlight = false;
                DebugingUtils.e(getClass().getSimpleName(), "Failed to load prestitial: errorCode: "+i);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                adInFlight = false;
            }
        });
        adView.loadAd(adRequest);
    }

    private PublisherAdRequest getPreloadedAdRequest() {
        return ((MegaApplication) activity.getApplication()).getAppStateHandler().buildDisplayAdRequest();
    }
}
