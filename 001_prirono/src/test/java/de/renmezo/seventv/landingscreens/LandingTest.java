package de.renmezo.seventv.landingscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.selsavik.inapppurchase.PurchaseManager;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import de.greenrobot.event.EventBus;
import de.obvovan.myvideo.R;
import de.renmezo.seventv.BehindCheck;
import de.renmezo.seventv.activities.MainActivity;
import de.renmezo.seventv.activities.VoucherActivity;
import de.renmezo.seventv.billing.PurchaseDialogFragment;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.models.MenuBar;
import de.renmezo.seventv.models.landings.LandingPageHelper;
import de.renmezo.seventv.screens.ScreenHost;
import de.renmezo.seventv.ui.FragmentHelper;
import de.renmezo.seventv.user.UserManager;
import de.renmezo.seventv.user.oauth.LoginActivity;

import java.net.InetAddress;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Queue;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The live menu item (mega://live) opens the live TV landing behind the check, with the landings
 * and receipts from 127.0.0.1:8080. For a user who is not signed in it shows the not-signed offer,
 * the voucher offer and the login button, which opens the login. For a signed-in user (the store
 * stand-in unpaid) a new receipt offers the voucher screen and the trial and, opened again later, an ended
 * one the purchase at the store's price, each opening its purchase dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class LandingTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Receipt bodies in the order they are requested. Each receipt fetch polls one, so the states
     * are served in the order added; poll on an empty queue gives null.
     */
    private final Queue<String> receipts = new ArrayDeque<String>();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Paths under /profile/receipts/ take the next queued receipt; any other path, the
                // landings file included, gets the landings JSON.
                String body = request.getPath().startsWith("/profile/receipts/") ? receipts.poll()
                        : "{\"PreLiveController\":{\"emptyMessageIcon\":\"live\","
                        + "\"UserStatusNotSigned\":{\"title\":\"Live TV\",\"subtitle\":\"Sign in to watch\",\"buttontitle\":\"Sign in\"},"
                        + "\"UserStatusSignedIn\":{\"title\":\"Try it\",\"buttontitle\":\"Start trial\"},"
                        + "\"PurchaseStateNew\":{\"title\":\"Live TV\",\"subtitle\":\"Try it free\",\"buttontitle\":\"Start trial\"},"
                        + "\"PurchaseStateSubscriptionExpired\":{\"title\":\"Trial over\",\"subtitle\":\"Subscribe\"}}}";
                return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 8080);
        MegaApplication app = BehindCheck.startApp();
        app.setConsentGiven(true);
        // The landings URL is built from the app's static_base_url resource plus /landings.json,
        // and is set before any activity opens.
        LandingPageHelper.landingsUrl = app.getString(R.string.static_base_url) + "/landings.json";
    }

    @After
    public void tearDown() throws Exception {
        // The default bus is shared by all tests, so this activity is removed before the next test
        // registers its own.
        EventBus.getDefault().unregister(main);
        // Passing null clears the product that the signed-in test describes.
        InAppBillingService.describeProduct(null);
        server.shutdown();
    }

    /**
     * MainActivity as the splash screen opens it (the landings link set), with a live menu item,
     * resumed behind the check (MegaBaseActivity.onResume: registered on the bus).
     */
    private MainActivity openMain() throws Exception {
        MegaApplication app = (MegaApplication) RuntimeEnvironment.getApplication();
        MenuBar menuBar = new ObjectMapper().readValue("{\"channels\":[{\"channel_id\":\"0\",\"channel_name\":\"seven\",\"menu_items\":"
                + "[{\"displayName\":\"Live\",\"link\":\"mega://live\",\"link_type\":\"live\"}]}]}", MenuBar.class);
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra(MenuBar.KEY, menuBar)).create().start().visible().get();
        BehindCheck.resume(main);
        EventBus.getDefault().register(main);
        return main;
    }

    private static void tapLive(MainActivity main) {
        ListView menu = (ListView) main.getLeftMenu().getView().findViewById(R.id.list);
        // Clicks list position 0, the live item, with no view and id 0.
        menu.performItemClick(null, 0, 0);
    }

    @Test
    public void notSignedInLandingOffersVoucherAndLogin() throws Exception {
        MainActivity activity = openMain();
        tapLive(activity);

        // A user who is not signed in gets the UserStatusNotSigned texts.
        View root = await(activity, "Sign in to watch");
        assertTrue(ScreenHost.texts(root).contains("Live TV"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_voucher).getVisibility());
        // Without sign-in the landing offers no purchase, only the voucher and login buttons.
        assertEquals(View.GONE, root.findViewById(R.id.btn_purchase).getVisibility());
        View login = root.findViewById(R.id.btn_login);
        assertEquals(View.VISIBLE, login.getVisibility());
        login.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInUnpaidLandingOffersTrialThenPurchase() throws Exception {
        // The first live visit reads the new receipt and the second reads the ended one.
        receipts.addAll(Arrays.asList("{\"activePurchases\":[],\"currentState\":\"new\"}",
                "{\"activePurchases\":[],\"currentState\":\"subscriptionEnd\"}"));
        // No key is made: this string is none, so no signature verifies (the app's key parts stay empty).
        PurchaseManager.getInstance().setPublicKey("not-a-key");
        // The price 4.99 described here must later show on the price label as 4,99 EUR.
        InAppBillingService.describeProduct("{\"productId\":\"7tv_livetv_subscription\",\"title\":\"Live TV Abo\",\"price\":\"4.99\"}");
        // With status enabled the landing treats the user as signed in, as this test expects.
        UserManager.getInstance().setUserStatus("enabled");
        MainActivity activity = openMain();
        tapLive(activity);

        // A new receipt shows the PurchaseStateNew texts: the button title here and the subtitle
        // below.
        View root = await(activity, "Start trial");
        assertTrue(ScreenHost.texts(root).contains("Try it free"));
        assertEquals(View.GONE, root.findViewById(R.id.btn_purchase).getVisibility());
        root.findViewById(R.id.btn_voucher).performClick();
        assertEquals(VoucherActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The trial button opens the purchase dialog; idling lets the dialog fragment be added
        // before it is looked up.
        root.findViewById(R.id.btn_trial).performClick();
        ScreenHost.idle(activity);
        assertEquals(PurchaseDialogFragment.DIALOG_VIDEO_TO_SUB_FROM_BUTTON, shownDialog(activity));

        // live again later: the landing loads the receipt again, the trial is over
        tapLive(activity);
        // The second visit takes the subscriptionEnd receipt, shown through the
        // PurchaseStateSubscriptionExpired title.
        root = await(activity, "Trial over");
        assertEquals(View.GONE, root.findViewById(R.id.btn_trial).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_purchase).getVisibility());
        assertEquals("4,99 EUR", ((TextView) root.findViewById(R.id.btn_buy_price)).getText().toString());
        root.findViewById(R.id.btn_purchase).performClick();
        ScreenHost.idle(activity);
        // After a trial has ended, the purchase button opens the buy-confirmation dialog instead.
        assertEquals(PurchaseDialogFragment.DIALOG_CONFIRM_BUY, shownDialog(activity));
    }

    private static int shownDialog(MainActivity activity) {
        // The purchase dialog is found by its TAG, and which dialog it is comes from the
        // dialogType int in its arguments.
        return FragmentHelper.findFragment(activity, PurchaseDialogFragment.TAG).getArguments().getInt("dialogType");
    }

    /** The live landing's view once it shows the text. */
    private static View await(MainActivity activity, String text) throws InterruptedException {
        // Up to 300 rounds of a 20 ms sleep plus ScreenHost.idle, about 6 s at most.
        for (int i = 0; i < 300 && !shows(activity, text); i++) {
            Thread.sleep(20);
            ScreenHost.idle(activity);
        }
        assertTrue(shows(activity, text));
        return FragmentHelper.findFragment(activity, "mega://live").getView();
    }

    private static boolean shows(MainActivity activity, String text) {
        LandingScreenFragment landing = (LandingScreenFragment) FragmentHelper.findFragment(activity, "mega://live");
        // The null checks let polling start before the fragment exists or has a view.
        return landing != null && landing.getView() != null && ScreenHost.texts(landing.getView()).contains(text);
    }
}
