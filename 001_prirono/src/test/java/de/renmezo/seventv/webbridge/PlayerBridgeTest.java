/*
 * Checks that a player bridge built for clip 42 first loads its HTML page from the app's assets,
 * then turns each player call into a JavaScript URL loaded in its web view. After every call the
 * test idles the main looper and records the web view's last loaded URL. That gives one snapshot
 * per step, compared in order at the end.
 */
package de.renmezo.seventv.webbridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import de.obvovan.vap.AdBreakType;
import de.renmezo.seventv.activities.SubActivity;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.models.VideoPlayer;
import de.renmezo.seventv.tracking.TrackerFactory;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Player web bridge behind the expiry check: the bridge page is loaded from the app's assets and
 * the player's events reach it as calls of its JavaScript functions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MegaApplication.class)
public class PlayerBridgeTest {

    @Test
    public void eventsReachTheBridgePage() throws Exception {
        // The activity is only created, which is enough to host the bridge's web view.
        SubActivity activity = Robolectric.buildActivity(SubActivity.class).create().get();
        VideoPlayer player = new VideoPlayer();
        // The clip id 42 returns as the argument of initEvent.
        player.setClipId(42L);

        PlayerBridge bridge = TrackerFactory.createPlayerBridge(activity, player);
        // The web view is a private field read by reflection, so renaming that field breaks this
        // test.
        Field field = PlayerBridge.class.getDeclaredField("webView");
        field.setAccessible(true);
        WebView webView = (WebView) field.get(bridge);
        List<String> urls = new ArrayList<String>();

        // Idles before each snapshot so the load posted to the main looper has run. Each step
        // replaces the last loaded URL, so it must be read after every call.
        shadowOf(Looper.getMainLooper()).idle();
        urls.add(shadowOf(webView).getLastLoadedUrl());
        bridge.init();
        shadowOf(Looper.getMainLooper()).idle();
        urls.add(shadowOf(webView).getLastLoadedUrl());
        bridge.getLifecycleEvents().start();
        shadowOf(Looper.getMainLooper()).idle();
        urls.add(shadowOf(webView).getLastLoadedUrl());
        // A pre-roll start becomes the arguments 'ad:start', 'preroll' and 'roll1'.
        bridge.getAdEvents().reportAdStart(AdBreakType.PREROLL);
        shadowOf(Looper.getMainLooper()).idle();
        urls.add(shadowOf(webView).getLastLoadedUrl());
        // Position 5 is passed straight through as sendTimeUpdateEvent(5).
        bridge.getContentEvents().updatePosition(5);
        shadowOf(Looper.getMainLooper()).idle();
        urls.add(shadowOf(webView).getLastLoadedUrl());

        assertEquals("file:///android_asset/kolibri/javascript-bridge.html", urls.get(0));
        assertEquals("javascript:initEvent('42')", urls.get(1));
        assertEquals("javascript:sendEvent('lifecycle:start')", urls.get(2));
        assertEquals("javascript:sendAdEvent('ad:start','preroll','roll1')", urls.get(3));
        assertEquals("javascript:sendTimeUpdateEvent(5)", urls.get(4));
        // Opening fails if the bridge page is not in the assets. The stream is closed at once
        // because only its existence matters.
        activity.getAssets().open("kolibri/javascript-bridge.html").close();
    }
}
