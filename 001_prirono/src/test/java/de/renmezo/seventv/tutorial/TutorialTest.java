/*
 * Drives the main screen through a first start against a local mock server that answers only the
 * landings request, which holds three tour items, and returns 404 for every other path. The test
 * starts the server and the app, sets the landings URL and only then builds the activity through
 * start(), which hands over a menu bar and runs the activity to its first resume. It then drains
 * the main looper until the pager has an adapter, pages to the end, clicks login and feeds back a
 * signed-in result. Last, it builds a second activity the same way and checks that the tour is not
 * there.
 */
package de.renmezo.seventv.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import de.greenrobot.event.EventBus;
import de.obvovan.myvideo.R;
import de.renmezo.seventv.BehindCheck;
import de.renmezo.seventv.activities.MainActivity;
import de.renmezo.seventv.core.ChannelManager;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.models.MenuBar;
import de.renmezo.seventv.models.landings.LandingPageHelper;
import de.renmezo.seventv.screens.ScreenHost;
import de.renmezo.seventv.ui.FragmentHelper;
import de.renmezo.seventv.user.UserManager;
import de.renmezo.seventv.user.oauth.LoginActivity;

import java.net.InetAddress;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * On the first start the main screen shows the guided tour over itself: it pages through the
 * landings' tour items (from 127.0.0.1:8080) with a dot per page (the current one active); only
 * the last page has the login button, which opens the login. Signing in hides the tour, and a
 * later start does not show it again.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    /**
     * Binds a fixed port inside the test method, so tearDown has to shut it down before another
     * test can bind the same port.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void firstStartShowsTheTourUntilTheUserSignsIn() throws Exception {
        // Matches on the path alone. The three GuidedTourController entries give the three pages
        // and three dots asserted below, and the last entry's text, Sign in, is how the last page
        // is found later.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return !request.getPath().equals("/static/landings.json") ? new MockResponse().setResponseCode(404)
                        : new MockResponse().setHeader("Content-Type", "application/json").setBody("{\"GuidedTourController\":["
                        + "{\"text\":\"Watch live\",\"imageName\":\"guidedTourSample\"},{\"text\":\"Keep favourites\",\"imageName\":\"guidedTourSample\"},"
                        + "{\"text\":\"Sign in\",\"imageName\":\"guidedTourSample\"}]}");
            }
        });
        // The dispatcher only matches /static/landings.json, so static_base_url, used below, has
        // to resolve to this address with a /static path.
        server.start(InetAddress.getByName("127.0.0.1"), 8080);
        MegaApplication app = BehindCheck.startApp();
        // as the splash screen sets it from the configuration
        LandingPageHelper.landingsUrl = app.getString(R.string.static_base_url) + "/landings.json";
        // start() gives consent, builds the activity with a one-item menu bar and runs it to its
        // first resume, so the tour fragment is expected to exist as soon as it returns.
        ActivityController<MainActivity> controller = start(app);
        MainActivity activity = controller.get();

        TutorialFragment tutorial = (TutorialFragment) FragmentHelper.findFragment(activity, TutorialFragment.TAG);
        View root = tutorial.getView();
        // The tour's parent is the activity's root view, so the tour lies over the main screen
        // rather than replacing it.
        assertSame(activity.findViewById(R.id.act_root), root.getParent());
        ViewPager pager = (ViewPager) root.findViewById(R.id.tutorial_view_pager);
        // Waits at most 200 rounds of 20 ms, about four seconds. Each round drains the main looper
        // so that work posted back after the fetch is delivered. If the adapter never arrives,
        // getCount below throws a NullPointerException rather than failing an assertion.
        for (int i = 0; i < 200 && pager.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ViewGroup dots = (ViewGroup) root.findViewById(R.id.container_pager_indicator);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        // Page 0 holds the first tour item, and its login button exists but is hidden.
        assertEquals(View.GONE, pager.getChildAt(0).findViewById(R.id.btn_login).getVisibility());

        // Index 2 is the last of three pages, so after idling, the third dot must carry the active
        // drawable.
        pager.setCurrentItem(2);
        ScreenHost.idle(activity);
        assertEquals(R.drawable.indicator_dot_active, shadowOf(((ImageView) dots.getChildAt(2)).getDrawable()).getCreatedFromResId());
        // A ViewPager keeps only pages near the current one as children, in no fixed order, so the
        // last page is found by its text and not by child index. If no child matches, lastPage
        // stays null and the next line throws.
        View lastPage = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (ScreenHost.texts(pager.getChildAt(i)).contains("Sign in")) {
                lastPage = pager.getChildAt(i);
            }
        }
        View login = lastPage.findViewById(R.id.btn_login);
        assertEquals(View.VISIBLE, login.getVisibility());
        login.performClick();
        // Robolectric records the startActivityForResult call instead of launching anything. The
        // recorded intent is handed back below when the result is delivered.
        ShadowActivity.IntentForResult loginStart = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), loginStart.intent.getComponent().getClassName());

        // the login comes back with the user signed in
        UserManager.getInstance().setUserStatus("enabled");
        // RESULT_OK reaches the activity's result handling. postResume and idling then let the
        // tour fragment be removed, and the lookup afterwards must find nothing.
        shadowOf(activity).receiveResult(loginStart.intent, Activity.RESULT_OK, null);
        controller.postResume();
        ScreenHost.idle(activity);
        assertNull(FragmentHelper.findFragment(activity, TutorialFragment.TAG));

        // A second instance in the same process, started the same way, must come up without the
        // tour.
        MainActivity later = start(app).get();
        assertNull(FragmentHelper.findFragment(later, TutorialFragment.TAG));
    }

    /** The main screen as the splash screen opens it, up to its first resume. */
    private static ActivityController<MainActivity> start(MegaApplication app) throws Exception {
        // start() runs twice per test, and each run sets consent again before its activity is
        // built.
        app.setConsentGiven(true);
        // The selected channel and the only listed channel both use the current channel id, so the
        // selected id is present in the channel list.
        int channel = ChannelManager.getInstance(app).getCurrentChannelId();
        MenuBar menuBar = new ObjectMapper().readValue("{\"selected_channel\":\"" + channel + "\",\"channels\":[{\"channel_id\":\"" + channel + "\","
                + "\"channel_name\":\"seven\",\"menu_items\":[{\"displayName\":\"Home\",\"link\":\"mega://home\",\"link_type\":\"home\"}]}]}", MenuBar.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra(MenuBar.KEY, menuBar)).create().start().visible();
        // what onResume and onPostResume do behind the check
        BehindCheck.resume(controller.get());
        // Registers the new activity on the default EventBus after BehindCheck.resume and before
        // postResume.
        EventBus.getDefault().register(controller.get());
        // postResume is called without resume(). The idle that follows lets queued work run before
        // the caller looks up fragments.
        controller.postResume();
        ScreenHost.idle(controller.get());
        return controller;
    }
}
