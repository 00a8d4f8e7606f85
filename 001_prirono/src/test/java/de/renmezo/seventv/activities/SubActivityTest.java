package de.renmezo.seventv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import de.greenrobot.event.EventBus;
import de.obvovan.myvideo.R;
import de.renmezo.seventv.BehindCheck;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.models.MenuBar;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.ui.FragmentHelper;

import java.net.InetAddress;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * SubActivity.launch opens its link as a sub screen (served from 127.0.0.1:8080); InAppBrowser
 * shows its page.
 */
@RunWith(RobolectricTestRunner.class)
public class SubActivityTest {

    /**
     * Serves as the link launched, as the fragment tag and, by its path, as the request the server
     * must receive.
     */
    private static final String LINK = "http://127.0.0.1:8080/sub.json";

    @Test
    public void launchOpensTheLinkAsSubScreen() throws Exception {
        MockWebServer server = new MockWebServer();
        // A single queued response, so the one sub-screen load is answered with the Sub title.
        server.enqueue(new MockResponse().setHeader("Content-Type", "application/json")
                .setBody("{\"screen\":{\"type\":\"BasicPage\",\"title\":\"Sub\",\"screen_objects\":[]}}"));
        server.start(InetAddress.getByName("127.0.0.1"), 8080);
        try {
            MegaApplication app = BehindCheck.startApp();
            app.setConsentGiven(true);
            MenuBar menuBar = new ObjectMapper().readValue("{\"selected_channel\":\"0\",\"channels\":[{\"channel_id\":\"0\","
                    + "\"channel_name\":\"seven\",\"menu_items\":[{\"displayName\":\"Home\",\"link\":\"mega://home\",\"link_type\":\"home\"}]}]}", MenuBar.class);
            Intent start = new Intent(app, MainActivity.class).putExtra(MenuBar.KEY, menuBar);
            MainActivity main = Robolectric.buildActivity(MainActivity.class, start).create().get();
            SubActivity.launch(main, LINK, 0, 0);
            Intent started = shadowOf(main).getNextStartedActivity();
            // Launch only records the intent here, so its component and extras can be inspected
            // before SubActivity is built from it.
            assertEquals(SubActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(menuBar, started.getParcelableExtra(MenuBar.KEY));

            // Registration has to come before postStartupEvents, or the activity would miss what
            // it posts.
            SubActivity sub = Robolectric.buildActivity(SubActivity.class, started).create().start().get();
            BehindCheck.resume(sub);
            EventBus.getDefault().register(sub);
            sub.postStartupEvents();
            // Up to 300 rounds of 20 ms with the main looper idled each time, ending as soon as
            // the fragment appears.
            for (int i = 0; i < 300 && FragmentHelper.findFragment(sub, LINK) == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            EventBus.getDefault().unregister(sub);
            // The title Sub comes from the queued body, and takeRequest returns the first recorded
            // request, so /sub.json must have been requested first.
            assertEquals("Sub", ((BaseScreenModelFragment) FragmentHelper.findFragment(sub, LINK)).getScreen().getTitle());
            assertEquals("/sub.json", server.takeRequest().getPath());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void inAppBrowserShowsItsPage() {
        // The splash screen is only a context to start from; no server runs in this test, since
        // the shadow WebView only records the URL.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        InAppBrowser.start(splash, "http://127.0.0.1:8080/page");
        Intent started = shadowOf(splash).getNextStartedActivity();
        InAppBrowser browser = Robolectric.buildActivity(InAppBrowser.class, started).setup().get();
        WebView page = (WebView) browser.findViewById(R.id.webview);
        assertNotNull(page);
        assertEquals("http://127.0.0.1:8080/page", shadowOf(page).getLastLoadedUrl());
    }
}
