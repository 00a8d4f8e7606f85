/*
 * Application class that wires app-wide services at start-up. onCreate sets the debug flag and
 * runs KwNetworkApp's setup. Only while isBeforeCutoffDate is true does it go on to register
 * in-app links, start modules, build the data fetcher, read the personalisation resource, and
 * initialise the user, the ad-URI parser, the default channel, the configuration listener,
 * tracking, the billing key and the push manager. Otherwise those fields keep their defaults:
 * getDataFetcher, getAppStateHandler and getPushManager return null, and isPersonalised returns
 * false. getDataFetcher returns the fetcher built here, while getImageFetcher returns the one
 * KwNetworkApp builds from getDataFetcherFactory.
 */
package de.renmezo.seventv.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.selsavik.inapppurchase.BillingConfig;
import com.selsavik.inapppurchase.PurchaseManager;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.ads.AdUriParser;
import de.renmezo.seventv.core.modules.HockeyAppInitializer;
import de.renmezo.seventv.core.modules.InAppLinkRegistrar;
import de.renmezo.seventv.core.modules.ScreenRegistry;
import de.renmezo.seventv.tracking.AgofTracker;
import de.renmezo.seventv.user.UserManager;

import java.util.Calendar;

import net.selsavik.android.lib.datadownloading.DataFetcher;
import net.selsavik.android.lib.datadownloading.FetcherFactory;
import net.selsavik.android.lib.datadownloading.core.KwNetworkApp;
import net.selsavik.android.lib.datadownloading.imagedownloading.ImageCache;

public class MegaApplication extends KwNetworkApp
{
    private DataFetcher dataFetcher;
    /**
     * Stays 0 until setLastSeenTime stores a caller's millisecond value.
     */
    private long lastSeenTime = 0l;
    private AdUriParser appStateHandler;
    private boolean consentGiven = false;
    private boolean personalised;

    private boolean sessionFlag = false;
    private com.pushio.manager.b_2 pushManager;

    /**
     * Returns null for a null context instead of throwing. Otherwise every call opens the same
     * private preferences file.
     */
    public static SharedPreferences getDefaultPreferences(Context context)
    {
        if (context == null)
        {
            return null;
        }

        return context.getSharedPreferences("MegaSharedPreferencesDefault", MODE_PRIVATE);
    }

    @Override
    public ImageCache getImageCache()
    {
        // imageCache is the inherited field. It is created on the first call and reused
        // afterwards.
        if (imageCache == null)
        {
            imageCache = new AppImageCache(getApplicationContext());
        }
        return imageCache;
    }

    public DataFetcher getDataFetcher()
    {
        return dataFetcher;
    }

    /**
     * The fetcher KwNetworkApp builds in onCreate from getDataFetcherFactory(): the images'.
     */
    public DataFetcher getImageFetcher()
    {
        return super.getDataFetcher();
    }

    public long getLastSeenTime()
    {
        return lastSeenTime;
    }

    public void setLastSeenTime(long timeMillis)
    {
        lastSeenTime = timeMillis;
    }

    public com.pushio.manager.b_2 getPushManager()
    {
        return pushManager;
    }

    /**
     * Each call creates a new ScreenRegistry; no shared instance is kept.
     */
    public ScreenRegistry createHelper()
    {
        return new ScreenRegistry();
    }

    public AdUriParser getAppStateHandler()
    {
        return appStateHandler;
    }

    public boolean isConsentGiven()
    {
        return consentGiven;
    }

    public void setConsentGiven(boolean consentGiven)
    {
        this.consentGiven = consentGiven;
    }

    public boolean isPersonalised()
    {
        return personalised;
    }

    /**
     * Builds a fixed point field by field on a Calendar taken at the current time and checks
     * whether now lies before it. Seconds and milliseconds are zeroed so the current time's
     * remainder does not shift that point.
     */
    public static boolean isBeforeCutoffDate()
    {
        /* 02-05-2016 00:00:00 */
        final Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, 2016);
        cal.set(Calendar.MONTH, Calendar.MAY);
        cal.set(Calendar.DAY_OF_MONTH, 2);
        cal.set(Calendar.HOUR, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return Calendar.getInstance().before(cal);
    }

    @Override public void onCreate()
    {
        // Set before super.onCreate and before BillingConfig.debug copies it below, so both follow
        // the manifest's debuggable flag.
        DebugingUtils.shouldDebug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        super.onCreate();

        // The app is only initialised before the cut-off date
        if (isBeforeCutoffDate())
        {
            new InAppLinkRegistrar().init();

            initModules();

            BillingConfig.debug = DebugingUtils.shouldDebug;

            dataFetcher = createFetcherBuilder().createFetcher();

            loadPersonalisationFlag();

            UserManager.getInstance().init(this);
            appStateHandler =
                    new AdUriParser(this);
            initUserSession();
            // AppComponent registers on the event bus here, so it only receives
            // ConfigurationEvents posted after this call.
            initConfiguration();
            AgofTracker.init(this);
            initLicenseKey();
            initPushIo();
        }
    }

    public void setSessionFlag(boolean isMoved)
    {
        sessionFlag = isMoved;
    }

    @Override protected FetcherFactory getDataFetcherFactory()
    {
        return new de.renmezo.seventv.core.FetcherFactory(getApplicationContext());
    }

    /**
     * Joins four string resources, in order, into the public key handed to PurchaseManager.
     */
    private String getLicenseKey(Context context)
    {
        return getString(R.string.in_app_purchase_license_key_part1) +
                getString(R.string.in_app_purchase_license_key_part2) +
                getString(R.string.in_app_purchase_license_key_part3) +
                getString(R.string.in_app_purchase_license_key_part4);
    }

    private void initUserSession()
    {
        ChannelManager.getInstance(this).initDefaultChannel();
    }

    private void initConfiguration()
    {
        AppComponent.getInstance();
    }

    private void initModules()
    {
        new HockeyAppInitializer(this).init();
    }

    private void initLicenseKey()
    {
        PurchaseManager.getInstance().setPublicKey(getLicenseKey(getApplicationContext()));
        // Test purchases are forced off even in debug builds, while BillingConfig.debug still
        // follows the debug flag.
        BillingConfig.testPurchases = false;
    }

    private void loadPersonalisationFlag()
    {
        personalised = getResources().getBoolean(R.bool.has_personalisation);
    }

    private void initPushIo()
    {
        pushManager =
                com.pushio.manager.b_2
                        .L(getApplicationContext());
        pushManager.qd();
        if (!pushManager.qk())
        {
            pushManager.aO(null);
        }
    }

    /**
     * Protected so a subclass can supply another factory. onCreate calls it once to fill
     * dataFetcher.
     */
    protected DataFetcherFactory createFetcherBuilder()
    {
        return new DataFetcherFactory(getApplicationContext());
    }
}
