package de.renmezo.seventv.core.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import de.renmezo.seventv.BehindCheck;
import de.renmezo.seventv.activities.MainActivity;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.core.modules.InAppLinkRegistrar;
import de.renmezo.seventv.events.ScreenStateEvents;
import de.renmezo.seventv.models.MenuBar;
import de.renmezo.seventv.models.landings.LandingPageHelper;
import de.renmezo.seventv.screens.ScreenHost;
import de.renmezo.seventv.ui.FragmentHelper;
import de.renmezo.seventv.user.UserManager;
import de.renmezo.seventv.user.landing.LandingFragment;

import java.net.InetAddress;
import java.util.Arrays;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * mega:// links go to the in-app strategies MegaApplication registers behind the expiry check,
 * which open their screen type on the activity; staticcontent:// links load their screen from the
 * static base url through the app's fetcher and show it; other links are not taken.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkRouterTest {

    /** Keeps the screen event the router hands to the activity. */
    public static class ScreenActivity extends MegaActivity {
        /**
         * Null until the router delivers a screen event, and then the latest event.
         */
        ScreenStateEvents.ScreenStatusEvent opened;

        /**
         * Overrides the activity's handler so that the event is only recorded and no screen is
         * opened.
         */
        @Override
        public void onEvent(ScreenStateEvents.ScreenStatusEvent event) {
            opened = event;
        }
    }

    @Test
    public void megaLinksOpenRegisteredScreensOthersAreNotTaken() {
        // Registration has to come before dispatching; without it the mega link below would not be
        // taken.
        new InAppLinkRegistrar().init();
        // The activity is built but not created, which is enough for dispatchLink to deliver the
        // event to it.
        ScreenActivity activity = Robolectric.buildActivity(ScreenActivity.class).get();

        // The screen type comes out as Search even though the last argument reads "ignored", so
        // for this link the registered strategy chooses the type.
        assertTrue(LinkRouter.dispatchLink(activity, "mega://search?q=news", "ignored"));
        assertEquals("Search", activity.opened.getScreen().getType());
        assertEquals("mega://search?q=news", activity.opened.getScreenLink());
        // The event's retry count holds the activity's hashCode.
        assertEquals(activity.hashCode(), activity.opened.getRetryCount());

        // A mega host with no registered strategy returns false.
        assertFalse(LinkRouter.dispatchLink(activity, "mega://unknown", "home"));
        // Without BehindCheck.startApp, a staticcontent link is not taken here.
        assertFalse(LinkRouter.dispatchLink(activity, "staticcontent://imprint", "UserContent"));
        assertFalse(LinkRouter.dispatchLink(activity, "http://127.0.0.1/search", "Search"));
        // The static base url is the path the mock in openFavs serves: base plus "favs" gives
        // /static/myvideo/android/1/favs.
        assertEquals("http://127.0.0.1:8080/static/myvideo/android/1/", StaticContentHandler.getStaticBaseUrl(activity));
    }

    @Test
    public void staticContentLinksShowTheScreenTheAppFetcherLoads() throws Exception {
        MegaApplication app = BehindCheck.startApp();
        Fragment favs = openFavs(app);
        // a user who is not signed in gets the landing, with the screen's objects below it
        assertTrue(favs instanceof LandingFragment);
        // The assertion message prints every text found in the view, so a failure shows what was
        // rendered instead.
        assertTrue(ScreenHost.texts(favs.getView()).toString(), ScreenHost.texts(favs.getView()).containsAll(Arrays.asList("Your favourites", "SIGN IN")));
        assertEquals("[SushiBarFragment]", ScreenHost.children(favs).toString());
    }

    @Test
    public void pendingUserGetsTheScreenAfterItsUserInfo() throws Exception {
        MegaApplication app = BehindCheck.startApp();
        // The stored preference "A" shows up below as the Bearer token of the user-info request.
        UserManager.getInstance().setPreference("A", "R");
        UserManager.getInstance().setUserStatus("pending");
        MockWebServer oauth = new MockWebServer();
        oauth.enqueue(new MockResponse().setBody("{\"status\":\"enabled\",\"uid\":\"7\"}"));
        // The port is fixed at 8765, so the app must be sending its user-info request there.
        oauth.start(InetAddress.getByName("127.0.0.1"), 8765);
        try {
            assertNotNull(openFavs(app));
            // takeRequest blocks until a request arrives, so this also proves the request was made
            // before the screen.
            assertEquals("Bearer A", oauth.takeRequest().getHeader("Authorization"));
            // The response's status "enabled" is applied to the user.
            assertTrue(UserManager.getInstance().isEnabled());
        } finally {
            // Shut down in finally so that a failed assert does not leave port 8765 bound for
            // later tests.
            oauth.shutdown();
        }
    }

    /** The user taps the menu's favourites item (staticcontent://favs); the screen it shows. */
    private static Fragment openFavs(MegaApplication app) throws Exception {
        // Consent is given before the screen is requested.
        app.setConsentGiven(true);
        MockWebServer server = new MockWebServer();
        // The dispatcher routes by path: the landings JSON, the favs screen, and 404 for anything
        // else, so a wrong url fails to load instead of hanging.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/static/landings.json")) {
                    return new MockResponse().setHeader("Content-Type", "application/json").setBody("{\"FavoritesListController\":"
                            + "{\"emptyMessageIcon\":\"favorit_on\",\"UserStatusNotSigned\":{\"emptyMessageTitle\":\"Your favourites\",\"emptyMessage\":\"Sign in to keep them\",\"buttontitle\":\"Sign in\"}}}");
                }
                if (!request.getPath().equals("/static/myvideo/android/1/favs")) {
                    return new MockResponse().setResponseCode(404);
                }
                return new MockResponse().setHeader("Content-Type", "application/json").setBody("{\"screen\":{\"type\":\"favs\","
                        + "\"title\":\"Favourites\",\"screen_objects\":[{\"type\":\"favorites_sushi_bar\",\"title\":\"Favourites\"}]}}");
            }
        });
        // The port is fixed at 8080 because the static base url points there.
        server.start(InetAddress.getByName("127.0.0.1"), 8080);
        // The static field is pointed at the mock so the landing texts come from here.
        LandingPageHelper.landingsUrl = "http://127.0.0.1:8080/static/landings.json";
        try {
            MenuBar menuBar = new ObjectMapper().readValue("{\"channels\":[{\"channel_id\":\"0\",\"channel_name\":\"seven\",\"menu_items\":"
                    + "[{\"displayName\":\"Favs\",\"link\":\"staticcontent://favs\",\"link_type\":\"favs\"}]}]}", MenuBar.class);
            // The menu bar goes in as an intent extra under MenuBar.KEY before create and start.
            MainActivity main = Robolectric.buildActivity(MainActivity.class,
                    new Intent(app, MainActivity.class).putExtra(MenuBar.KEY, menuBar)).create().start().get();
            BehindCheck.resume(main);
            // Passing the menu item to onEvent stands for the user's tap.
            main.onEvent(menuBar.getMenuById(0).getMenuItems().get(0));
            // Polls at most 300 times, 20 ms each (about 6 s), idling the main looper so that
            // posted callbacks from the fetch run.
            for (int i = 0; i < 300 && FragmentHelper.findFragment(main, "staticcontent://favs") == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Still null if the loop timed out.
            Fragment favs = FragmentHelper.findFragment(main, "staticcontent://favs");
            // a user who is not signed in gets the landing: its texts come with the landings
            for (int i = 0; i < 300 && favs instanceof LandingFragment && !ScreenHost.texts(favs.getView()).contains("Sign in to keep them"); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return favs;
        } finally {
            // The server is shut down before the caller asserts, so the caller sees only what was
            // already loaded.
            server.shutdown();
        }
    }
}
