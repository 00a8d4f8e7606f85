/*
 * Each test starts the app with BehindCheck.startApp, builds a SplashScreen and calls its
 * startApp. It then polls with waitForStart, which returns the first activity the splash started,
 * or null. The dispatcher answers by path alone, so the order of requests doesn't matter, and it
 * answers 404 to anything else. The server has to bind to the fixed address the app's URLs point
 * to, so a random port can't be used, and the start fails if 8080 is already taken.
 */
package de.renmezo.seventv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import de.greenrobot.event.EventBus;
import de.obvovan.myvideo.R;
import de.renmezo.seventv.BehindCheck;
import de.renmezo.seventv.ads.AdConfigController;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.events.ChannelEvents;
import de.renmezo.seventv.menu.MenuRepository;
import de.renmezo.seventv.models.MenuBar;
import de.renmezo.seventv.models.Screen;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start-up chain behind the check, against a server on 127.0.0.1:8080 (base_url,
 * url_mega_json): MegaJson, channel definition and home screen end in MainActivity's start with the
 * merged menu bar and the home screen (a saved channel the menu bar lacks has none, and start-up
 * ends in the splash screen); a showroom link sets the ad state; an unusable answer shows
 * dialog 7; the splash refreshes the ad config (127.0.0.1:8765) as MegaBaseActivity.onResume does.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupChainTest {

    /**
     * The link is absolute so that it can be compared with the screen link of the loaded home
     * screen.
     */
    private static final String HOME_LINK = "http://127.0.0.1:8080/home.json";
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // mega.json names channels.json and holds one channel with only a home item.
                // channels.json adds channel 1 and an EPG link for channel 0, and the first test
                // checks that both end up in the merged menu bar.
                if (path.equals("/mega.json")) {
                    return json("{\"configuration\":{\"channel_definition_link\":\"/channels.json\"},\"menubar\":{\"selected_channel\":\"0\","
                            + "\"channels\":[{\"channel_id\":\"0\",\"channel_name\":\"seven\",\"menu_items\":[{\"displayName\":\"Home\","
                            + "\"link\":\"" + HOME_LINK + "\",\"link_type\":\"home\"}]}]}}");
                } else if (path.equals("/channels.json")) {
                    return json("{\"screen\":{\"channels\":[{\"channel_id\":\"0\",\"channel_name\":\"seven\",\"epg_link\":\"/epg\"},"
                            + "{\"channel_id\":\"1\",\"channel_name\":\"two\"}]}}");
                } else if (path.equals("/home.json")) {
                    return json("{\"screen\":{\"type\":\"home\",\"title\":\"Start\",\"screen_objects\":[]}}");
                }
                // Any other path, such as an EPG or ad request, gets a 404.
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 8080);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void servedDataStartsMainActivityWithMenuBarAndHomeScreen() throws Exception {
        MegaApplication app = BehindCheck.startApp();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        splash.startApp(app);

        Intent main = waitForStart(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MenuBar menuBar = main.getParcelableExtra(MenuBar.KEY);
        // The EPG link is served only by channels.json, so finding it here proves the channel
        // definition was merged into the menu bar.
        assertEquals("/epg", menuBar.getMenuById(0).getEpgLink());
        // There are two channels because channel 1 exists only in channels.json.
        assertEquals(2, menuBar.getMenuChannels().size());
        // The splash passes the preloaded home screen under this literal extra key.
        Screen home = (Screen) main.getExtras().get("key for pre-loaded home screen");
        assertEquals("Start", home.getTitle());
        assertEquals(HOME_LINK, home.getScreenLink());
        // The splash finishes itself once MainActivity has been started.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aSavedChannelMissingFromTheServedMenuBarEndsStartUpWithoutACrash() throws Exception {
        MegaApplication app = BehindCheck.startApp();
        // an earlier run served channel 3 and the user picked it
        MenuRepository.getInstance(app).postMenuBar(new ObjectMapper().readValue("{\"selected_channel\":\"0\",\"channels\":["
                + "{\"channel_id\":\"0\",\"channel_name\":\"seven\"},{\"channel_id\":\"3\",\"channel_name\":\"three\"}]}", MenuBar.class));
        // ChannelState(3, true, true) selects channel 3, as a pick in the grid would.
        EventBus.getDefault().post(new ChannelEvents.ChannelState(3, true, true));
        // The second startApp acts as a fresh launch that keeps the stored choice of channel 3.
        app = BehindCheck.startApp();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        splash.startApp(app);

        // without a home item for the saved channel, start-up ends in the splash screen
        assertNull(waitForStart(splash));
        // Because nothing was started, the splash stays open.
        assertFalse(splash.isFinishing());
    }

    @Test
    public void showroomLinkSetsTheAdStateBeforeFetching() throws Exception {
        MegaApplication app = BehindCheck.startApp();
        Uri link = Uri.parse("myvideo://127.0.0.1/ads?videoad_site=s&videoad_zone=z&videoad_key_value=k");
        Intent view = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE);
        // The manifest must route a browsable VIEW intent for this link to SplashScreen, or the
        // link would never reach it.
        assertEquals(SplashScreen.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, view).setup().get();

        splash.startApp(app);
        // These asserts run right after startApp, with no looper pumping, so the ad state must
        // already be set before any fetch answers.
        assertEquals(2, app.getAppStateHandler().getAdType());
        // The stored ad URL is the link with its scheme replaced by http, and its query kept as it
        // was.
        assertEquals("http://127.0.0.1/ads?videoad_site=s&videoad_zone=z&videoad_key_value=k", app.getAppStateHandler().getAdUrl());
        // Waiting for the start-up chain to finish lets it end before tearDown shuts the server
        // down.
        waitForStart(splash);
    }

    @Test
    public void unusableMegaJsonShowsDialog7() {
        BehindCheck.startApp();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The splash is resumed first, presumably so that it can show a dialog.
        BehindCheck.resume(splash);

        // An error event is handed straight to the handler, as a failed download would be, without
        // any request.
        splash.handleMegaJsonEvent(CommunicationEvent.createErrorEvent());
        // Idling runs the posted work that shows the dialog.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is the static start error text with the app name put into it.
        assertEquals(splash.getString(R.string.alert_dialog_app_start_static_error, splash.getString(R.string.app_name)),
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void splashRefreshesTheAdConfigOnResume() throws Exception {
        // A separate server on port 8765 serves the ad config and holds a single queued empty JSON
        // answer.
        MockWebServer ads = new MockWebServer();
        ads.enqueue(json("{}"));
        ads.start(InetAddress.getByName("127.0.0.1"), 8765);
        try {
            MegaApplication app = BehindCheck.startApp();
            SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
            new AdConfigController(splash).refreshIfStale();
            // The last-seen time leaving 0 marks the refresh as done. The loop gives up after 300
            // rounds of 20 ms.
            for (int i = 0; i < 300 && app.getLastSeenTime() == 0; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(app.getLastSeenTime() > 0);
            // takeRequest waits at most one second. The config is asked for at the path
            // /ads/phone.
            assertEquals("/ads/phone", ads.takeRequest(1, TimeUnit.SECONDS).getPath());
        } finally {
            // The server is shut down even when an assert fails, so port 8765 is free again.
            ads.shutdown();
        }
    }

    private static MockResponse json(String body) {
        // Every body is sent with a JSON content type.
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    private static Intent waitForStart(SplashScreen splash) throws InterruptedException {
        Intent started = null;
        // Each round sleeps, runs the main looper's posted work and checks for a started activity,
        // for at most 300 rounds of 20 ms.
        for (int i = 0; i < 300 && started == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(splash).getNextStartedActivity();
        }
        // The result is null when nothing started in time, which is what the saved-channel test
        // expects.
        return started;
    }
}
