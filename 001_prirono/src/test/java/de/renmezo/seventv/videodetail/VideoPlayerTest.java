/*
 * Drives one video from its detail screen to the next-video overlay, using two local mock servers
 * whose requests all go through one dispatcher. The dispatcher records every path in a shared
 * list. The test waits on that list to know when the app has fetched or reported something.
 * Playback is stepped by hand. The test fires surface-created, prepared and completion callbacks
 * on the shadowed video view and idles the main looper. After each step it checks which ad break
 * or content is playing.
 */
package de.renmezo.seventv.videodetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import de.greenrobot.event.EventBus;
import de.obvovan.myvideo.R;
import de.obvovan.vap.AdBreakType;
import de.obvovan.vap.parser.ShadowXml;
import de.obvovan.vap.parser.VastXml;
import de.renmezo.seventv.activities.MainActivity;
import de.renmezo.seventv.activities.SubVideoActivity;
import de.renmezo.seventv.BehindCheck;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.models.MenuBar;
import de.renmezo.seventv.screens.ScreenHost;
import de.renmezo.seventv.screens.ScreenLoader;
import de.renmezo.seventv.ui.FragmentHelper;
import de.renmezo.seventv.user.UserManager;
import de.renmezo.seventv.views.MegaVideoView;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

/**
 * Video detail and player behind the expiry check: the detail screen, the video's metadata, the ad
 * config and the VAST ads come from 127.0.0.1:8765; pre-roll, content with a mid-roll and
 * post-roll play on Robolectric's VideoView, the history gets the video after 5 s of content
 * (profile service on 127.0.0.1:8080) and the overlay then opens the recommended next video.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MegaApplication.class, shadows = ShadowXml.class)
public class VideoPlayerTest {

    /**
     * Links in the served bodies are absolute and built from this address, so the content server
     * has to listen on exactly this host and port.
     */
    private static final String BASE = "http://127.0.0.1:8765";
    private static final String LINK = BASE + "/vdp.json";
    private final MockWebServer content = new MockWebServer();
    private final MockWebServer profile = new MockWebServer();
    /**
     * The servers answer on their own threads while the test thread reads this list in waitFor, so
     * it needs a list that is safe to share between threads.
     */
    private final List<String> paths = new CopyOnWriteArrayList<String>();

    @After
    public void tearDown() throws Exception {
        // Both servers sit on fixed ports, so they must be freed after each test or the next start
        // on 8765 or 8080 would fail.
        content.shutdown();
        profile.shutdown();
    }

    /**
     * Must run before the app starts. It also sets the media length that every later playback step
     * depends on.
     */
    private void serve() throws Exception {
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                paths.add(path);
                // Any path not routed below, such as the history call or the ad tracking calls,
                // gets an empty JSON object. Its path is still recorded.
                String body = "{}";
                if (path.equals("/vdp.json")) {
                    // The detail screen has three parts: the player, with clip 42, length 60 and
                    // genre "g"; the info page, whose subcaption the list must show; and one
                    // recommended item linking to next.json, which the overlay opens at the end.
                    body = "{\"screen\":{\"type\":\"VideoDetailPage\",\"id\":\"v1\",\"title\":\"Clip\",\"video_title\":\"Clip\",\"screen_objects\":["
                            + "{\"type\":\"VideoPlayer\",\"clip_id\":42,\"video_length\":\"60\",\"genre\":\"g\"},{\"type\":\"VideoInfoPage\",\"screen_objects\":[{\"type\":\"video_info\",\"subcaption\":\"Folge 1\"}]},"
                            + "{\"type\":\"item_list\",\"title\":\"More\",\"screen_objects\":[{\"type\":\"video_item\",\"video_title\":\"Next\",\"image_url\":\"" + BASE + "/next.png\",\"link\":\"" + BASE + "/next.json\"}]}]}}";
                } else if (path.startsWith("/video/42")) {
                    // A prefix match, so the request is answered whatever follows the clip id. The
                    // mid-roll mark 30 is crossed later by the seek to 31000 ms.
                    body = "{\"VideoURL\":\"" + BASE + "/content.mp4\",\"status\":0,\"duration\":\"60\",\"midroll\":[30]}";
                } else if (path.equals("/ads/phone")) {
                    // The pre-roll address carries the %GENRE% placeholder. The test expects the
                    // app to fill it with the clip's genre, giving /pre?g=g.
                    body = "{\"videoAd\":{\"format\":{\"preroll1a\":\"" + BASE + "/pre?g=%GENRE%\",\"midroll1a\":\"" + BASE + "/mid\","
                            + "\"postroll1a\":\"" + BASE + "/post\"}}}";
                } else if (path.matches("/(pre|mid|post).*")) {
                    // Cuts off the leading slash and any query. For example "/pre?g=g" becomes
                    // "pre", so the ad's media is /pre.mp4, the URI awaited after the surface is
                    // created.
                    String name = path.substring(1, path.indexOf('?') > 0 ? path.indexOf('?') : path.length());
                    body = VastXml.inline(name, BASE + "/" + name + ".mp4", BASE + "/" + name);
                }
                return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
            }
        };
        content.setDispatcher(dispatcher);
        // Both servers share the dispatcher, so calls to the profile service, such as
        // /profile/history, land in the same paths list.
        profile.setDispatcher(dispatcher);
        content.start(InetAddress.getByName("127.0.0.1"), 8765);
        profile.start(InetAddress.getByName("127.0.0.1"), 8080);
        // Every media source reports 20000 ms with no preparation delay. This is why idling 21 s
        // later lets the mid-roll end by itself.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
    }

    /**
     * Polls up to 500 times. Each round runs pending main-looper work and then sleeps 20 ms,
     * giving roughly 10 s of wall time for replies from the server threads. The final assert fails
     * if the condition never came true.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void surfaceCreated(MegaVideoView video) {
        // Iterates over a copy, so a callback that adds or removes holder callbacks cannot disturb
        // the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(shadowOf(video).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(video.getHolder());
        }
    }

    /**
     * The shadowed view does not prepare media itself. This builds a real shadowed player on the
     * view's current URI, which gets the 20000 ms info, prepares it at once and hands it to the
     * view's prepared listener. It then idles so the reaction runs.
     */
    private static void prepared(MegaVideoView video) throws Exception {
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(shadowOf(video).getVideoURIString());
        player.prepare();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void adsAndContentPlayThenTheOverlayOffersTheNextVideo() throws Exception {
        serve();
        MegaApplication app = BehindCheck.startApp();
        app.setConsentGiven(true);
        UserManager.getInstance().setUserStatus("enabled");

        MenuBar menuBar = new ObjectMapper().readValue("{\"selected_channel\":\"0\",\"channels\":[{\"channel_id\":\"0\",\"channel_name\":\"seven\","
                + "\"menu_items\":[{\"displayName\":\"Home\",\"link\":\"mega://home\",\"link_type\":\"home\"}]}]}", MenuBar.class);
        // The menu bar with one channel and a home item travels in the intent as the main activity
        // expects.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra(MenuBar.KEY, menuBar)).create().get();
        SubVideoActivity.showVideoLink(main, "epg", LINK, 0, 0, false);
        // showVideoLink only starts an intent. The test takes that intent and builds the video
        // activity from it by hand.
        Intent start = shadowOf(main).getNextStartedActivity();
        SubVideoActivity activity = Robolectric.buildActivity(SubVideoActivity.class, start).create().start().visible().get(); // shown, not resumed
        BehindCheck.startActivity(activity);
        // The activity receives bus events only while its screen loads. It is unregistered again
        // once the fragment exists.
        EventBus.getDefault().register(activity);
        // SubActivity.postStartupEvents
        activity.showHomeScreen();
        ScreenLoader.getInstance().loadScreen(activity, LINK);
        waitFor(() -> FragmentHelper.findFragment(activity, LINK) != null);
        EventBus.getDefault().unregister(activity);
        VideoDetailFragment fragment = (VideoDetailFragment) FragmentHelper.findFragment(activity, LINK);
        MegaVideoView video = (MegaVideoView) fragment.getView().findViewById(R.id.video_player);
        // the detail list below the player shows the video's title and subcaption
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ScreenHost.texts(fragment.getView().findViewById(R.id.list)).containsAll(Arrays.asList("Clip", "Folge 1")));
        // Playback starts only once the surface exists. Only after this does the view get the
        // pre-roll URI.
        surfaceCreated(video);

        waitFor(() -> (BASE + "/pre.mp4").equals(shadowOf(video).getVideoURIString()));
        // Passing the recorded paths as the message shows every request made if the genre
        // substitution failed.
        assertTrue(paths.toString(), paths.contains("/pre?g=g"));
        prepared(video);
        assertEquals(AdBreakType.PREROLL, video.getCurrentlyPlayingType());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_ad_banner).getVisibility());

        // A completed pre-roll switches to the content URI straight away, with no idle in between.
        shadowOf(video).getOnCompletionListener().onCompletion(new MediaPlayer());
        assertEquals(BASE + "/content.mp4", shadowOf(video).getVideoURIString());
        prepared(video);
        assertEquals(AdBreakType.MEDIA, video.getCurrentlyPlayingType());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        // Seeks past 5 s of content. Idling 2 s gives the history report time to be sent to the
        // profile service.
        video.seekTo(6000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> paths.contains("/profile/history"));

        // Crossing the 30 s mark starts the mid-roll. Its impression and start calls are awaited.
        video.seekTo(31000);
        waitFor(() -> paths.containsAll(Arrays.asList("/mid/imp", "/mid/start")));
        assertEquals(AdBreakType.MIDROLL_AD_2, video.getCurrentlyPlayingType());
        // 21 s exceeds the 20000 ms media length, so the mid-roll completes without the completion
        // listener being called by hand.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        waitFor(() -> paths.contains("/mid/complete"));
        // The surface is created again before the check that content is playing once more.
        surfaceCreated(video);
        assertEquals(AdBreakType.MEDIA, video.getCurrentlyPlayingType());

        // Content completion leads to the post-roll. The post-roll's own completion then marks the
        // fragment as completed.
        shadowOf(video).getOnCompletionListener().onCompletion(new MediaPlayer());
        assertEquals(BASE + "/post.mp4", shadowOf(video).getVideoURIString());
        prepared(video);
        assertEquals(AdBreakType.POSTROLL, video.getCurrentlyPlayingType());
        shadowOf(video).getOnCompletionListener().onCompletion(new MediaPlayer());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.isCompleted());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.group_revolver_play).getVisibility());
        // The click must open another video activity carrying the recommended item's link under
        // the "sub screen link" extra.
        activity.findViewById(R.id.highlight).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubVideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(BASE + "/next.json", next.getStringExtra("sub screen link"));
    }
}
