/*
 * Checks how AdsVideoView plays ads around its content: preroll, content and postroll in order,
 * the ads menu, and midroll breaks at a breakpoint, including ads that fail to load or break off.
 * A MockWebServer serves VAST documents for ad paths and records every other request as a ping.
 * EventTracker and PlayerActionListener are dynamic proxies that only record their calls. The
 * tests fire the VideoView's surface, prepared and completion callbacks by hand, and waitFor spins
 * the main looper until the awaited ping or state appears.
 */
package de.obvovan.vap.media.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import de.obvovan.vap.AdBreakType;
import de.obvovan.vap.MediaFormat;
import de.obvovan.vap.MidrollBreakpoint;
import de.obvovan.vap.media.player.listener.PlayerActionListener;
import de.obvovan.vap.parser.ShadowXml;
import de.obvovan.vap.parser.VastXml;
import de.obvovan.vap.tracking.EventTracker;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/**
 * Robolectric's VideoView and MediaPlayer are the device: the test makes their surface appear,
 * reports prepared and completed, and reads what the player did.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXml.class)
public class AdsVideoViewTest {

	private final MockWebServer server = new MockWebServer();
	/**
	 * Paths of every request not answered with an ad document, which are the tracking pings and
	 * clicks; the server thread writes them, hence a copy-on-write list.
	 */
	private final List<String> pings = new CopyOnWriteArrayList<String>();
	/**
	 * Each EventTracker call as its method name followed by its arguments, for example
	 * "addImpressionUrl[pre, PREROLL]".
	 */
	private final List<String> tracked = new CopyOnWriteArrayList<String>();
	/**
	 * Each onSourceChanged call as "TYPE url", in the order the player switched sources.
	 */
	private final List<String> sources = new CopyOnWriteArrayList<String>();
	private Activity activity;
	private AdsVideoView video;
	/**
	 * Surface the midroll ads are drawn on, separate from the content VideoView.
	 */
	private SurfaceView adsSurface;
	/**
	 * Container the ads menu is built into; tests reach its buttons as the children of its first
	 * child.
	 */
	private FrameLayout menu;
	private EventTracker tracker;
	private PlayerActionListener actions;

	@Before
	public void start() throws Exception {
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				String path = request.getPath();
				// Matches /pre, /mid, /mid followed by one digit, and /post; each gets an inline
				// ad whose media is the path plus .mp4 and whose tracking URLs lie under the path,
				// so /pre yields /pre.mp4, /pre/imp, /pre/start and /pre/target.
				if (path.matches("/(pre|mid\\d?|post)")) {
					return new MockResponse().setBody(VastXml.inline(path.substring(1), url(path + ".mp4"), url(path)));
				} else if (path.equals("/untargeted")) {
					// The same kind of ad with its ClickThrough removed, so it has no target to
					// open.
					return new MockResponse().setBody(VastXml.inline("untargeted", url("/untargeted.mp4"), url("/untargeted"))
							.replaceFirst("<ClickThrough>.*?</ClickThrough>", ""));
				} else if (path.equals("/sponsor")) {
					// A cut-off document that cannot parse, so the sponsor break ends with no ad.
					return new MockResponse().setBody("<VAST version=\"2.0\"><Ad>");
				}
				// Any other path counts as a ping and gets an empty response.
				pings.add(path);
				return new MockResponse();
			}
		});
		server.start();
		// Every media source reports a duration of 20000 ms and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
		// The handler records the call and returns null either way; the ternary only turns add's
		// boolean into the null a void method needs.
		tracker = (EventTracker) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { EventTracker.class },
				(proxy, method, args) -> tracked.add(method.getName() + (args == null ? "" : Arrays.toString(args))) ? null : null);
		// Only onSourceChanged is recorded; its two arguments are the break type and the URL of
		// the new source.
		actions = (PlayerActionListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { PlayerActionListener.class },
				(proxy, method, args) -> method.getName().equals("onSourceChanged") && sources.add(args[0] + " " + args[1]) ? null : null);

		activity = Robolectric.setupActivity(Activity.class);
		FrameLayout root = new FrameLayout(activity);
		video = new AdsVideoView(activity);
		adsSurface = new SurfaceView(activity);
		menu = new FrameLayout(activity);
		root.addView(video);
		root.addView(adsSurface);
		root.addView(menu);
		activity.setContentView(root);
		// Idles the main looper so the views are attached and laid out before a test begins.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stop() throws Exception {
		video.releaseServant();
		server.shutdown();
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getPort() + path;
	}

	/**
	 * Polls up to 500 times with 20 ms sleeps, about ten seconds, idling the main looper each
	 * round because ad loading and pings run on other threads and post back to it.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	private ShadowVideoView device() {
		return shadowOf(video);
	}

	private void surfaceCreated() {
		// Iterates over a copy so a callback that registers or removes callbacks while being
		// called cannot disturb the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(device().getFakeSurfaceHolder().getCallbacks())) {
			callback.surfaceCreated(video.getHolder());
		}
	}

	/**
	 * The shadowed VideoView holds no player, so one is prepared on the view's current URI, taking
	 * its 20-second duration from the media info provider, and handed to the prepared listener.
	 */
	private void prepared() throws Exception {
		MediaPlayer player = new MediaPlayer();
		player.setDataSource(device().getVideoURIString());
		player.prepare();
		device().getOnPreparedListener().onPrepared(player);
	}

	private void completed() {
		device().getOnCompletionListener().onCompletion(new MediaPlayer());
	}

	@Test
	public void playsThePrerollThenTheContentThenThePostrollAndTracksThem() throws Exception {
		Map<AdBreakType, String> vastUrls = new HashMap<AdBreakType, String>();
		vastUrls.put(AdBreakType.PREROLL, url("/pre"));
		vastUrls.put(AdBreakType.SPONSOR_OPENER, url("/sponsor"));
		vastUrls.put(AdBreakType.POSTROLL, url("/post"));
		// Only preroll, sponsor opener and postroll are configured; no midroll breaks.
		video.initPlayer(activity, adsSurface, menu, MediaFormat.TYPE_VIDEO_MP4, vastUrls, actions, null, tracker, false, null, null);
		final List<MediaPlayer> finished = new ArrayList<MediaPlayer>();
		// Must fire only once, after the postroll, not when the preroll or the content ends.
		video.setOnCompletionListener(player -> finished.add(player));
		surfaceCreated();
		// Setting the content URI plays the preroll first, so the view's URI switches to /pre.mp4
		// once its ad document has loaded.
		video.setVideoURI(Uri.parse(url("/content.mp4")));

		waitFor(() -> url("/pre.mp4").equals(device().getVideoURIString()));
		prepared();
		assertEquals(AdBreakType.PREROLL, video.getCurrentlyPlayingType());
		assertEquals(ShadowVideoView.START, device().getCurrentVideoState());
		assertTrue(tracked.contains("onPlay"));
		assertTrue(tracked.contains("addImpressionUrl[pre, PREROLL]"));
		waitFor(() -> pings.containsAll(Arrays.asList("/pre/imp", "/pre/start")));

		// 16000 of 20000 ms is 80 percent, past the 75 percent mark, so the third-quartile ping is
		// sent.
		device().setDuration(20000);
		video.seekTo(16000);
		waitFor(() -> pings.contains("/pre/thirdQuartile"));
		assertTrue(tracked.contains("addProgressUrl[pre, PREROLL, 0.75]"));

		// a touch opens the ads menu and pauses the ad; the first button opens the ad's target
		video.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals(ShadowVideoView.PAUSE, device().getCurrentVideoState());
		waitFor(() -> pings.contains("/pre/pause"));
		// Button 1 opens the ad's target and button 3 closes the menu and resumes the ad.
		ViewGroup buttons = (ViewGroup) menu.getChildAt(0);
		buttons.getChildAt(1).performClick();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(url("/pre/target"), browser.getDataString());
		waitFor(() -> pings.contains("/pre/click"));
		// Opening the target must not be reported as an ad error.
		assertFalse(pings.contains("/pre/error"));
		buttons.getChildAt(3).performClick();
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals(ShadowVideoView.START, device().getCurrentVideoState());

		// the broken sponsor ad is skipped
		completed();
		// Completing the preroll goes straight to the content because the sponsor opener's
		// document failed to parse.
		assertEquals(url("/content.mp4"), device().getVideoURIString());
		prepared();
		assertEquals(AdBreakType.MEDIA, video.getCurrentlyPlayingType());
		assertTrue(tracked.contains("onComplete"));
		waitFor(() -> pings.contains("/pre/complete"));

		completed();
		assertEquals(url("/post.mp4"), device().getVideoURIString());
		prepared();
		assertEquals(AdBreakType.POSTROLL, video.getCurrentlyPlayingType());
		// The postroll still has to end before the view calls its own completion listener.
		assertTrue(finished.isEmpty());
		completed();
		assertEquals(1, finished.size());
		waitFor(() -> pings.containsAll(Arrays.asList("/post/imp", "/post/start", "/post/complete")));
		// The sponsor opener never became a source.
		assertEquals(Arrays.asList("PREROLL " + url("/pre.mp4"), "MEDIA " + url("/content.mp4"), "POSTROLL " + url("/post.mp4")), sources);
	}

	@Test
	public void openingAnAdWithoutATargetLeavesTheMenuToGoOn() throws Exception {
		Map<AdBreakType, String> vastUrls = new HashMap<AdBreakType, String>();
		vastUrls.put(AdBreakType.PREROLL, url("/untargeted"));
		// Only a preroll is configured, and it has no ClickThrough.
		video.initPlayer(activity, adsSurface, menu, MediaFormat.TYPE_VIDEO_MP4, vastUrls, actions, null, tracker, false, null, null);
		surfaceCreated();
		video.setVideoURI(Uri.parse(url("/content.mp4")));
		waitFor(() -> url("/untargeted.mp4").equals(device().getVideoURIString()));
		prepared();

		video.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		ViewGroup buttons = (ViewGroup) menu.getChildAt(0);
		buttons.getChildAt(1).performClick();
		// With no target nothing is launched and the menu stays open, so button 3 can still resume
		// the ad.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(View.VISIBLE, menu.getVisibility());
		buttons.getChildAt(3).performClick();
		assertEquals(ShadowVideoView.START, device().getCurrentVideoState());
	}

	/**
	 * Puts one break at 5000 ms holding one ad per path as MIDROLL_AD_1, MIDROLL_AD_2 and so on,
	 * plays 60 s of content and seeks to 6000 ms, past the breakpoint.
	 */
	private void seekPastAMidrollOf(String... ads) throws Exception {
		video.initPlayer(activity, adsSurface, menu, MediaFormat.TYPE_VIDEO_MP4, new HashMap<AdBreakType, String>(), actions, null, tracker, false, null, null);
		Map<AdBreakType, String> midroll = new HashMap<AdBreakType, String>();
		for (int i = 0; i < ads.length; i++) {
			// valueOf throws if there are more paths than MIDROLL_AD constants.
			midroll.put(AdBreakType.valueOf("MIDROLL_AD_" + (i + 1)), url(ads[i]));
		}
		// The break list and the breakpoint list are parallel: the first map belongs to the first
		// breakpoint.
		video.setAdBreaks(new ArrayList<Map<AdBreakType, String>>(Arrays.asList(midroll)),
				new ArrayList<MidrollBreakpoint>(Arrays.asList(new MidrollBreakpoint(5000, MidrollBreakpoint.DEFAULT_TYPE))));
		surfaceCreated();
		video.setVideoURI(Uri.parse(url("/content.mp4")));
		waitFor(() -> url("/content.mp4").equals(device().getVideoURIString()));
		prepared();
		device().setDuration(60000);
		video.seekTo(6000);
	}

	private void playContentToTheMidroll() throws Exception {
		seekPastAMidrollOf("/mid");
		// the content pauses and the ad player plays the midroll
		waitFor(() -> pings.containsAll(Arrays.asList("/mid/imp", "/mid/start")));
	}

	@Test
	public void playsAMidrollAtItsBreakpointAndResumesTheContent() throws Exception {
		playContentToTheMidroll();
		assertEquals(AdBreakType.MIDROLL_AD_1, video.getCurrentlyPlayingType());
		assertEquals(ShadowVideoView.PAUSE, device().getCurrentVideoState());
		// isPlaying is true although the content VideoView is paused, because the midroll ad
		// player is playing.
		assertTrue(video.isPlaying());
		assertTrue(tracked.contains("addImpressionUrl[mid, MIDROLL_AD_1]"));

		// The midroll lasts 20 seconds by the media info, so 21 seconds of looper time let it
		// complete.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		waitFor(() -> pings.contains("/mid/complete"));
		assertEquals(AdBreakType.MEDIA, video.getCurrentlyPlayingType());

		// the view's surface comes back and the content goes on where it stopped
		surfaceCreated();
		assertEquals(ShadowVideoView.START, device().getCurrentVideoState());
		// Content resumes only once its surface is created again, at 6000 ms where the seek left
		// it.
		assertEquals(6000, video.getCurrentPosition());
		assertFalse(pings.contains("/mid/error"));
	}

	@Test
	public void aMidrollThatCannotBeLoadedGivesBackTheContent() throws Exception {
		// Preparing the midroll's media throws IOException, so the ad never plays.
		ShadowMediaPlayer.addException(DataSource.toDataSource(url("/mid.mp4")), new IOException());
		seekPastAMidrollOf("/mid");

		// The source still switches to the ad before it fails; the short sleep and idle let the
		// failure post back to the main thread.
		waitFor(() -> sources.contains("MIDROLL_AD_1 " + url("/mid.mp4")));
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		// The content view stays visible and, once its surface returns, resumes at 6000 ms.
		assertEquals(View.VISIBLE, video.getVisibility());
		surfaceCreated();
		assertEquals(AdBreakType.MEDIA, video.getCurrentlyPlayingType());
		assertEquals(ShadowVideoView.START, device().getCurrentVideoState());
		assertEquals(6000, video.getCurrentPosition());
	}

	@Test
	public void aMidrollAdThatBreaksOffIsFollowedByTheNextAd() throws Exception {
		ShadowMediaPlayer.MediaInfo breaking = new ShadowMediaPlayer.MediaInfo(20000, 0);
		// The first ad reports an error one second in; the others play their full 20 seconds.
		breaking.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(DataSource.toDataSource(url("/mid1.mp4"))) ? breaking : new ShadowMediaPlayer.MediaInfo(20000, 0));
		seekPastAMidrollOf("/mid1", "/mid2", "/mid3");
		waitFor(() -> pings.contains("/mid1/start"));

		// Two seconds of looper time pass the error at one second, so the second ad starts; the
		// third is not reached while the second still plays.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(sources.toString(), sources.contains("MIDROLL_AD_2 " + url("/mid2.mp4")));
		assertFalse(sources.contains("MIDROLL_AD_3 " + url("/mid3.mp4")));
	}

	@Test
	public void theAdsMenuPausesAndClosesAMidroll() throws Exception {
		playContentToTheMidroll();
		// Lets the view show the ad surface before it is touched.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, adsSurface.getVisibility());

		// The touch goes to the ad surface, which opens the menu and pauses the ad.
		adsSurface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertFalse(video.isPlaying());
		((ViewGroup) menu.getChildAt(0)).getChildAt(2).performClick();
		assertTrue(activity.isFinishing());
		waitFor(() -> pings.containsAll(Arrays.asList("/mid/pause", "/mid/close")));
		assertTrue(tracked.contains("addClickTrackingUrl[mid, MIDROLL_AD_1]"));
	}
}
