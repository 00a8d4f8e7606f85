package de.renmezo.seventv.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import de.greenrobot.event.EventBus;
import de.renmezo.seventv.activities.MainActivity;
import de.renmezo.seventv.core.AppComponent;
import de.renmezo.seventv.BehindCheck;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.events.ConfigurationEvent;
import de.renmezo.seventv.models.Configuration;
import de.renmezo.seventv.models.MenuBar;
import de.renmezo.seventv.models.ads.AdSponsor;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Ad config and prestitial behind the expiry check: the activity's ad config controller loads the
 * phone config from 127.0.0.1:8765 (or the showroom link's config), the prestitial takes its
 * frequency and ad unit from it, and the sponsor logo opens the sponsor's link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MegaApplication.class)
public class AdConfigTest {

    /**
     * One interstitial per 3600000 ms, an hour, with site id site and the splashscreen ad unit.
     * The prestitial checks rely on these numbers.
     */
    private static final String DISPLAY = "\"displayAd\":{\"siteId\":\"site\",\"adUnitId\":{\"splashscreen\":\"/1/splash\"},"
            + "\"frequency\":{\"interstitial\":{\"number\":1,\"interval\":3600000}},\"target\":{\"prestitial\":[[\"k\",\"v\"],[\"x\"]]}}";
    private final MockWebServer server = new MockWebServer();
    /**
     * Copy-on-write because the dispatcher adds from the server's thread while the test thread
     * reads.
     */
    private final List<String> paths = new CopyOnWriteArrayList<String>();
    private MegaApplication app;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The same body answers every path, so only the recorded paths tell which config was asked
        // for.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                return new MockResponse().setHeader("Content-Type", "application/json")
                        .setBody("{\"videoAd\":{\"format\":{\"preroll1a\":\"http://127.0.0.1:8765/pre\"}}," + DISPLAY + "}");
            }
        });
        // The port must match the host and port in the showroom link and the config URLs.
        server.start(InetAddress.getByName("127.0.0.1"), 8765);
        app = BehindCheck.startApp();
        app.setConsentGiven(true);
        MenuBar menuBar = new ObjectMapper().readValue("{\"selected_channel\":\"0\",\"channels\":[{\"channel_id\":\"0\",\"channel_name\":\"seven\","
                + "\"menu_items\":[{\"displayName\":\"Home\",\"link\":\"mega://home\",\"link_type\":\"home\"}]}]}", MenuBar.class);
        // Only create and start run; startActivity then sets the controller that getStateTracker
        // returns and marks the activity resumed.
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra(MenuBar.KEY, menuBar)).create().start().get();
        BehindCheck.startActivity(activity);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Polls up to 300 rounds of 20 ms until getLastSeenTime turns nonzero, the sign used here that
     * a fetch finished. On timeout it returns without failing, and the asserts after it report.
     */
    private void awaitFetch() throws InterruptedException {
        for (int i = 0; i < 300 && app.getLastSeenTime() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void configLoadsAndThePrestitialShowsOnceWithinItsInterval() throws Exception {
        // The first recorded path shows that this refresh asked for /ads/phone.
        activity.getStateTracker().refreshIfStale();
        awaitFetch();
        assertEquals("/ads/phone", paths.get(0));
        assertEquals("site", activity.getStateTracker().getDisplayAd().getSiteId());

        new PrestitialController(activity).init();
        long shownAt = PreferenceManager.getDefaultSharedPreferences(activity).getLong("KEY_PRESTITIAL_TIMESTAMP", 0);
        // A stored timestamp above zero means the first init counted the prestitial as shown.
        assertTrue(shownAt > 0);
        // the interval has not passed and the one allowed prestitial counts as shown
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("KEY_PRESTITIAL_COUNT", 1).commit();
        // Count 1 meets the config's number 1 within the 3600000 ms interval from shownAt, so this
        // init must leave the timestamp as it was.
        new PrestitialController(activity).init();
        assertEquals(shownAt, PreferenceManager.getDefaultSharedPreferences(activity).getLong("KEY_PRESTITIAL_TIMESTAMP", 0));

        Configuration config = new ObjectMapper().readValue("{\"ad_sponsor\":{\"ad_sponsor_image\":\"http://127.0.0.1:8765/logo.png\","
                + "\"ad_sponsor_url\":\"http://127.0.0.1:8765/sponsor\"}}", Configuration.class);
        AppComponent.getInstance();
        EventBus.getDefault().post(new ConfigurationEvent(config));
        ImageView logo = new ImageView(activity);
        AdSponsorController.showSponsorLink(activity, logo, "http://127.0.0.1:8765/sponsor");
        // Clears intents started so far, so the next one read is the logo click's.
        shadowOf(activity).clearNextStartedActivities();
        logo.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The click opens the sponsor URL passed to showSponsorLink as a VIEW intent.
        assertEquals("http://127.0.0.1:8765/sponsor", open.getDataString());
    }

    @Test
    public void showroomLinkLoadsItsOwnConfigAndDisplaySlot() throws Exception {
        // Separate site, zone and key-value parameters for video and display ads; the key values
        // are URL-encoded, so k%3Dv stands for k=v.
        Uri link = Uri.parse("myvideo://127.0.0.1:8765/showroom?videoad_site=vs&videoad_zone=vz&videoad_key_value=k%3Dv"
                + "&displayad_site=ds&displayad_zone=dz&displayad_key_value=a%3Db");
        // The link and its detected ad type are set on the application's parser before the fetch,
        // so the fetch takes the showroom path instead of /ads/phone.
        AdUriParser parser = app.getAppStateHandler();
        parser.setAdUri(link);
        parser.setAdType(parser.detectAdType(link));
        activity.getStateTracker().fetchAdConfig(null, true);
        awaitFetch();
        // The list of all paths the server saw is the failure message; the encoded key values must
        // arrive unchanged.
        assertTrue(paths.toString(), paths.contains("/showroom?videoad_site=vs&videoad_zone=vz&videoad_key_value=k%3Dv"
                + "&displayad_site=ds&displayad_zone=dz&displayad_key_value=a%3Db"));
        // The display site id becomes displayad_site and displayad_zone joined by a slash, ds/dz,
        // instead of the site from the served body.
        assertEquals("ds/dz", activity.getStateTracker().getDisplayAd().getSiteId());
    }
}
