/*
 * Robolectric check of the application in two stages: as created by the runner, and after
 * BehindCheck.startApp runs the steps that creation skipped. The first stage asserts that only the
 * debug flag and the image cache exist. The second asserts the data fetcher, billing debug flag,
 * personalisation, ad type, starting channel, push manager and configuration handling. It then
 * resets the purchase key and calls initLicenseKey by reflection to see what that step writes.
 */
package de.renmezo.seventv.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;

import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.selsavik.inapppurchase.BillingConfig;
import com.selsavik.inapppurchase.PurchaseManager;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.BehindCheck;
import de.renmezo.seventv.events.ConfigurationEvent;
import de.renmezo.seventv.models.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * App init: onCreate sets the debug flag and starts the library base; past the cut-off nothing
 * behind the check runs, and behind it each step works when called.
 */
@RunWith(RobolectricTestRunner.class)
public class MegaApplicationTest {

    @Test
    public void onCreateStartsTheBaseAndEachStepBehindTheCheckWorks() {
        MegaApplication app = (MegaApplication) RuntimeEnvironment.getApplication();
        // The bitwise AND is nonzero only when the manifest sets FLAG_DEBUGGABLE, so shouldDebug
        // must equal exactly that bit.
        assertEquals((app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0, DebugingUtils.shouldDebug);
        assertTrue(app.getImageCache() instanceof AppImageCache);
        // The date check is false in this run, so the null fetcher, null state handler and false
        // personalisation below show that creation ran none of the gated steps.
        assertFalse(MegaApplication.isBeforeCutoffDate());
        assertNull(app.getDataFetcher());
        assertNull(app.getAppStateHandler());
        assertFalse(app.isPersonalised());

        BehindCheck.startApp();
        assertTrue(app.getDataFetcher() instanceof CachingDataFetcher);
        // Billing's debug flag must copy the app's debug flag.
        assertEquals(DebugingUtils.shouldDebug, BillingConfig.debug);
        assertTrue(app.isPersonalised());
        assertEquals(0, app.getAppStateHandler().getAdType());
        // A fresh ChannelManager starts on the channel from the default_channel integer resource.
        assertEquals(app.getResources().getInteger(R.integer.default_channel), ChannelManager.getInstance(app).getCurrentChannelId());
        assertTrue(app.getPushManager().qk());
        Configuration config = new Configuration();
        // The configuration is posted on the default EventBus, and a subscriber must pass it on to
        // AppComponent before this call returns.
        de.greenrobot.event.EventBus.getDefault().post(new ConfigurationEvent(config));
        assertEquals(config, AppComponent.getInstance().getConfiguration());

        // The key may be set once per process: a fresh process has none.
        BehindCheck.set(PurchaseManager.getInstance(), PurchaseManager.class, "publicKey", null);
        // Set beforehand so that the false read below proves initLicenseKey cleared it.
        BillingConfig.testPurchases = true;
        BehindCheck.call(app, "initLicenseKey");
        assertFalse(BillingConfig.testPurchases);
        // With no key set before, initLicenseKey leaves an empty string, not null.
        assertEquals("", BehindCheck.get(PurchaseManager.getInstance(), PurchaseManager.class, "publicKey"));
    }
}
