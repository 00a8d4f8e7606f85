package de.renmezo.seventv.landingscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.selsavik.inapppurchase.PurchaseManager;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.BehindCheck;
import de.renmezo.seventv.activities.MainActivity;
import de.renmezo.seventv.billing.PurchaseDialogFragment;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.screens.ScreenHost;
import de.renmezo.seventv.ui.FragmentHelper;
import de.renmezo.seventv.user.UserManager;
import de.renmezo.seventv.user.oauth.LoginActivity;

import java.net.InetAddress;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The live TV landing of a user who is not signed in (unpaid) shows the not-signed offer with its
 * features, the voucher offer and the login button, which opens the login. For a signed-in user
 * (behind the check; receipts from 127.0.0.1:8080, the store stand-in unpaid) a new receipt offers
 * the trial and an ended one the purchase at the store's price, each opening its purchase dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class LandingTest {

    @Test
    public void notSignedInLandingOffersVoucherAndLogin() throws Exception {
        MainActivity activity = ScreenHost.openMain();
        ScreenHost.cacheLandings("{\"PreLiveController\":{\"emptyMessageIcon\":\"live\","
                + "\"UserStatusNotSigned\":{\"title\":\"Live TV\",\"subtitle\":\"Sign in to watch\",\"buttontitle\":\"Sign in\"},"
                + "\"UserStatusSignedIn\":{\"title\":\"Try it\",\"buttontitle\":\"Start trial\"}}}");
        LandingFragment2 landing = new LandingFragment2();
        Bundle args = new Bundle();
        args.putParcelable(Screen.KEY, ScreenHost.parse("{\"type\":\"live\",\"title\":\"Live\",\"screen_objects\":[]}"));
        landing.setArguments(args);
        FragmentHelper.addFragment(activity, landing, "mega://live", R.id.content_holder);
        ScreenHost.idle(activity);

        View root = landing.getView();
        List<String> texts = ScreenHost.texts(root);
        assertTrue(texts.toString(), texts.contains("Live TV") && texts.contains("Sign in to watch"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_voucher).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.btn_purchase).getVisibility());
        View login = root.findViewById(R.id.btn_login);
        assertEquals(View.VISIBLE, login.getVisibility());
        login.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInUnpaidLandingOffersTrialThenPurchase() throws Exception {
        MockWebServer profile = new MockWebServer();
        profile.enqueue(new MockResponse().setBody("{\"activePurchases\":[],\"currentState\":\"new\"}"));
        profile.enqueue(new MockResponse().setBody("{\"activePurchases\":[],\"currentState\":\"subscriptionEnd\"}"));
        profile.start(InetAddress.getByName("127.0.0.1"), 8080);
        try {
            BehindCheck.startApp();
            // No key is made: this string is none, so no signature verifies (the app's key parts stay empty).
            PurchaseManager.getInstance().setPublicKey("not-a-key");
            InAppBillingService.describeProduct("{\"productId\":\"7tv_livetv_subscription\",\"title\":\"Live TV Abo\",\"price\":\"4.99\"}");
            MainActivity activity = ScreenHost.openMain();
            BehindCheck.resume(activity);
            UserManager.getInstance().setUserStatus("enabled");
            ScreenHost.cacheLandings("{\"PreLiveController\":{\"emptyMessageIcon\":\"live\","
                    + "\"PurchaseStateNew\":{\"title\":\"Live TV\",\"subtitle\":\"Try it free\",\"buttontitle\":\"Start trial\"},"
                    + "\"PurchaseStateSubscriptionExpired\":{\"title\":\"Trial over\",\"subtitle\":\"Subscribe\"}}}");
            LandingFragment2 landing = new LandingFragment2();
            Bundle args = new Bundle();
            args.putParcelable(Screen.KEY, ScreenHost.parse("{\"type\":\"live\",\"title\":\"Live\",\"screen_objects\":[]}"));
            landing.setArguments(args);
            FragmentHelper.addFragment(activity, landing, "mega://live", R.id.content_holder);

            View root = await(activity, landing, "Start trial");
            assertTrue(ScreenHost.texts(root).contains("Try it free"));
            assertEquals(View.GONE, root.findViewById(R.id.btn_purchase).getVisibility());
            assertEquals(View.VISIBLE, root.findViewById(R.id.btn_voucher).getVisibility());
            root.findViewById(R.id.btn_trial).performClick();
            ScreenHost.idle(activity);
            assertEquals(PurchaseDialogFragment.DIALOG_VIDEO_TO_SUB_FROM_BUTTON, shownDialog(activity));

            // a later resume loads the receipt again (ScreenContentFragment.onResume): the trial is over
            landing.loadContent(root);
            root = await(activity, landing, "Trial over");
            assertEquals(View.GONE, root.findViewById(R.id.btn_trial).getVisibility());
            assertEquals(View.VISIBLE, root.findViewById(R.id.btn_purchase).getVisibility());
            assertEquals("4,99 EUR", ((TextView) root.findViewById(R.id.btn_buy_price)).getText().toString());
            root.findViewById(R.id.btn_purchase).performClick();
            ScreenHost.idle(activity);
            assertEquals(PurchaseDialogFragment.DIALOG_CONFIRM_BUY, shownDialog(activity));
        } finally {
            InAppBillingService.describeProduct(null);
            profile.shutdown();
        }
    }

    private static int shownDialog(MainActivity activity) {
        return FragmentHelper.findFragment(activity, PurchaseDialogFragment.TAG).getArguments().getInt("dialogType");
    }

    private static View await(MainActivity activity, LandingFragment2 landing, String text) throws InterruptedException {
        for (int i = 0; i < 300 && (landing.getView() == null || !ScreenHost.texts(landing.getView()).contains(text)); i++) {
            Thread.sleep(20);
            ScreenHost.idle(activity);
        }
        assertTrue(ScreenHost.texts(landing.getView()).contains(text));
        return landing.getView();
    }
}
