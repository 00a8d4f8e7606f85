/*
 * One test adds three placeholders in turn into the main activity's content holder and reads their
 * visible texts through ScreenHost. The test object subscribes to the EventBus only around the
 * retry click, so its onEvent records just the link events that click posts.
 */
package de.renmezo.seventv.screens;

import static org.junit.Assert.assertEquals;

import android.view.View;

import de.greenrobot.event.EventBus;
import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MainActivity;
import de.renmezo.seventv.events.ScreenLinkEvent;
import de.renmezo.seventv.screens.b.ErrorScreenFragment;
import de.renmezo.seventv.ui.FragmentHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A failed screen's placeholder tells by its link what failed: the home page offers a retry that
 * asks for the link again, any other page only says so. A failed screen object shows the general
 * error.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorScreensTest {

    /**
     * Links collected by onEvent; it grows only while this object is registered on the bus.
     */
    private final List<String> requested = new ArrayList<>();

    /**
     * EventBus finds this handler by its public name onEvent and its ScreenLinkEvent parameter, so
     * renaming either stops delivery.
     */
    public void onEvent(ScreenLinkEvent event) {
        requested.add(event.getScreenLink());
    }

    @Test
    public void placeholdersTellWhatFailedAndTheHomePageRetries() throws Exception {
        MainActivity activity = ScreenHost.openMain();
        // An empty landings object is cached so the placeholders find landing data without a
        // fetch.
        ScreenHost.cacheLandings("{}");
        String home = "http://127.0.0.1:8080/homepage";
        View homeError = add(activity, ErrorFragment.newInstance(home), ErrorFragment.TAG);
        assertEquals("[The home page could not be loaded., Retry]", ScreenHost.texts(homeError).toString());
        EventBus.getDefault().register(this);
        homeError.findViewById(R.id.btn_tryagain).performClick();
        // Unregistered right after the click, so later fragments cannot add to the list.
        EventBus.getDefault().unregister(this);
        // Exactly one request, for the same home link that was given to newInstance.
        assertEquals("[" + home + "]", requested.toString());

        View pageError = add(activity, ErrorFragment.newInstance("http://127.0.0.1:8080/page"), "page");
        // A link other than the home page keeps the retry button in the layout but GONE.
        assertEquals(View.GONE, pageError.findViewById(R.id.btn_tryagain).getVisibility());
        assertEquals("SORRY", ScreenHost.texts(pageError).get(0));
        View objectError = add(activity, ErrorScreenFragment.newInstance(), ErrorScreenFragment.TAG);
        assertEquals("[Sorry, This page could not be loaded.]", ScreenHost.texts(objectError).toString());
    }

    /**
     * Runs the add, drains transactions and the looper through ScreenHost.idle, and returns the
     * fragment's view, which is null if the fragment never created one.
     */
    private static View add(MainActivity activity, android.support.v4.app.Fragment fragment, String tag) {
        FragmentHelper.addFragment(activity, fragment, tag, R.id.content_holder);
        ScreenHost.idle(activity);
        return fragment.getView();
    }
}
