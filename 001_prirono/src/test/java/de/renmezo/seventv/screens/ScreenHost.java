/*
 * Shared static helpers for the screen tests. openMain builds a running MainActivity,
 * cacheLandings writes landing data straight into the landing helper's private field, and show
 * parses screen JSON, composes its fragment and adds it to the content holder. Every change to
 * fragments must be followed by idle before the result is read through texts or children. State is
 * kept only in the app singletons these helpers touch, so it lasts for the rest of a test.
 */
package de.renmezo.seventv.screens;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MainActivity;
import de.renmezo.seventv.core.ChannelManager;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.models.MenuBar;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.models.landings.LandingPageHelper;
import de.renmezo.seventv.models.landings.Landingpages;
import de.renmezo.seventv.screens.composers.AdapterFactory;
import de.renmezo.seventv.ui.FragmentHelper;
import de.renmezo.seventv.user.UserManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Screens behind the expiry check: the main activity as the splash screen opens it (consent given,
 * user session of a user who is not signed in, default channel, menu bar), and a screen JSON handed to the step after the fetch (composeScreen,
 * then the content holder).
 */
public final class ScreenHost {

    /**
     * Order matters: consent and the user session are set before the activity is created, and the
     * channel id is read only after the default channel is initialised, so the menu bar selects
     * the current channel.
     */
    public static MainActivity openMain() throws Exception {
        MegaApplication app = (MegaApplication) RuntimeEnvironment.getApplication();
        app.setConsentGiven(true);
        UserManager.getInstance().init(app);
        ChannelManager.getInstance(app).initDefaultChannel();
        int channel = ChannelManager.getInstance(app).getCurrentChannelId();
        // The channel id goes into both selected_channel and channel_id as a JSON string; the only
        // menu entry is one Home item with link type home.
        MenuBar menuBar = new ObjectMapper().readValue("{\"selected_channel\":\"" + channel + "\",\"channels\":[{\"channel_id\":\"" + channel + "\","
                + "\"channel_name\":\"seven\",\"menu_items\":[{\"displayName\":\"Home\",\"link\":\"mega://home\",\"link_type\":\"home\"}]}]}", MenuBar.class);
        Intent start = new Intent(app, MainActivity.class).putExtra(MenuBar.KEY, menuBar);
        // create, start and visible attach the window so views get laid out; resume is not called.
        return Robolectric.buildActivity(MainActivity.class, start).create().start().visible().get();
    }

    /** The landings as the app fetches them at start (its fetcher is null after the cut-off). */
    public static void cacheLandings(String json) throws Exception {
        // Reflection reaches the private field named landings, so renaming that field makes this
        // throw NoSuchFieldException.
        Field cached = LandingPageHelper.class.getDeclaredField("landings");
        cached.setAccessible(true);
        // Written on the singleton instance, so later lookups in the same test see this value.
        cached.set(LandingPageHelper.getInstance(), new ObjectMapper().readValue(json, Landingpages.class));
    }

    public static Screen parse(String screenJson) throws Exception {
        // ScreenWrapper is the type the JSON maps to, so the object is wrapped under a screen key:
        // {"type":"Page"} becomes {"screen":{"type":"Page"}}.
        return new ObjectMapper().readValue("{\"screen\":" + screenJson + "}", Screen.ScreenWrapper.class).getScreen();
    }

    public static BaseScreenModelFragment show(MainActivity activity, String screenJson) throws Exception {
        Screen screen = parse(screenJson);
        // as MegaContentActivity.buildScreenFragment does with the fetched screen
        screen.setScreenLink("http://127.0.0.1:8080/screen.json");
        // composeScreen gives null for an unknown type, and getFragmentTag on the next line would
        // then throw a NullPointerException.
        BaseScreenModelFragment fragment = AdapterFactory.getInstance(activity).composeScreen(screen);
        FragmentHelper.addFragment(activity, fragment, fragment.getFragmentTag(), R.id.content_holder);
        idle(activity);
        return fragment;
    }

    public static void idle(MainActivity activity) {
        // Three rounds of pending transactions plus looper tasks, so work queued by one round can
        // run in the next.
        for (int i = 0; i < 3; i++) {
            FragmentHelper.executePendingActivityTransactions(activity);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The shown texts under a view. */
    public static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        // Empty TextViews are skipped, but visibility is not checked, so a GONE view that holds
        // text still counts.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            result.add(((TextView) view).getText().toString());
        }
        // Depth first, so texts come out in view-tree order, a parent's text before its
        // children's.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result;
    }

    /** The classes of a fragment's children, deepest last. */
    public static List<String> children(Fragment fragment) {
        List<String> result = new ArrayList<>();
        // The null checks cover both a missing list and empty slots in it.
        List<Fragment> children = fragment.getChildFragmentManager().getFragments();
        if (children != null) {
            for (Fragment child : children) {
                if (child != null) {
                    result.add(child.getClass().getSimpleName());
                    // Pre-order: each child is followed at once by all of its own descendants.
                    result.addAll(children(child));
                }
            }
        }
        return result;
    }
}
