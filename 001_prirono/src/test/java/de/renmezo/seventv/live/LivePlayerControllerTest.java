/*
 * Plays live channels through StreamService against two local servers. The first is a
 * MockWebServer on port 8765 with queued token answers. The second is a JDK HttpServer on a free
 * port that serves media for channels one and two and status 451 for three. Channels reach
 * ChannelManager as a MenuBarEvent, startStreamService unpacks the engine from assets and binds
 * the service into the shadow application, and LiveActivity is then built with a channel name
 * extra. awaitMedia idles the main looper until the video view's URI changes, then reads the bytes
 * behind it, so each switch is checked by what the new URI serves.
 */
package de.renmezo.seventv.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.prirono.android.service.OctoInstaller;
import com.prirono.android.service.StreamService;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.BehindCheck;
import de.renmezo.seventv.activities.LiveActivity;
import de.renmezo.seventv.core.ChannelManager;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.events.ChannelEvents;
import de.renmezo.seventv.models.MenuBar;
import de.renmezo.seventv.user.UserManager;

/**
 * Live TV behind the expiry check, opened as the landing opens it (LiveActivity with the channel):
 * the channel plays in the video view, the channel bar shows the channels with a live link, a swipe
 * over it plays the next channel, a tap on a channel plays that one, and a switch to a geo-blocked
 * channel shows its message. The engine runs through StreamService and the relay client stand-in;
 * the stream credentials come from the token server and the media from a source, both on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePlayerControllerTest {
	private final MockWebServer tokenServer = new MockWebServer();
	/**
	 * Only the second test creates this; it stays null in the first, which tearDown uses to decide
	 * whether to stop both servers.
	 */
	private HttpServer source;
	private ActivityController<LiveActivity> live;
	private StreamService service;

	@After
	public void tearDown() throws Exception {
		live.destroy();
		service.onDestroy();
		// The token server is started only in the test that creates the source, so both are
		// stopped together.
		if (source != null) {
			tokenServer.shutdown();
			source.stop(0);
		}
	}

	private void startStreamService(MegaApplication app) throws Exception {
		// Build.CPU_ABI is set to x86 before installFromAssets runs, so any ABI-based choice it
		// makes sees x86.
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
		OctoInstaller.installFromAssets(app);
		// The unpacked RelayClient file under files/prirono is marked executable so it can be run
		// as a process.
		new File(app.getFilesDir(), "prirono/RelayClient").setExecutable(true);
		service = Robolectric.setupService(StreamService.class);
		// Mapping the service's binder to its component name makes a bindService call for
		// StreamService connect to this instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StreamService.class),
				service.onBind(new Intent(app, StreamService.class)));
	}

	@Test
	public void liveOfAChannelThatLeftTheListShowsItsLoadingView() throws Exception {
		MegaApplication app = BehindCheck.startApp();
		app.setConsentGiven(true);
		// The menu bar holds only channel one, so the requested channel, "gone", is not among
		// them.
		MenuBar menuBar = new ObjectMapper().readValue("{\"selected_channel\":\"1\",\"channels\":[{\"channel_id\":\"1\",\"channel_name\":\"one\"}]}", MenuBar.class);
		ChannelManager.getInstance(app).onEvent(new ChannelEvents.MenuBarEvent(menuBar));
		startStreamService(app);
		live = Robolectric.buildActivity(LiveActivity.class, new Intent(app, LiveActivity.class).putExtra("channel", "gone")).setup();
		// With no such channel, the loading view stays visible.
		assertEquals(View.VISIBLE, live.get().findViewById(R.id.video_loading_view).getVisibility());
	}

	@Test
	public void channelBarSwipeAndTapSwitchTheStreamAndGeoBlockedShowsItsMessage() throws Exception {
		source = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		for (String channel : new String[] {"one", "two"}) {
			// Each context captures its own channel name, so /live/one serves "live media of one"
			// and /live/two serves "live media of two".
			source.createContext("/live/" + channel, x -> {
				byte[] media = ("live media of " + channel).getBytes();
				x.sendResponseHeaders(200, media.length);
				x.getResponseBody().write(media);
				x.close();
			});
		}
		source.createContext("/live/three", x -> {
			// Status 451 with length -1 sends no body; channel three is the one expected to show
			// the geo-blocked message.
			x.sendResponseHeaders(451, -1);
			x.close();
		});
		source.start();
		// Port 0 above lets the system choose; the real port is read back once the server has
		// started.
		String base = "prirono://127.0.0.1:" + source.getAddress().getPort() + "/live/";
		for (int i = 0; i < 4; i++) {
			// Four answers are queued; the test plays four times: one, two, one again, and three.
			tokenServer.enqueue(new MockResponse().setBody("{\"token\":\"user\",\"optionstring\":\"secret\"}"));
		}
		tokenServer.start(InetAddress.getByName("127.0.0.1"), 8765);

		MegaApplication app = BehindCheck.startApp();
		app.setConsentGiven(true);
		UserManager.getInstance().setPreference("access", "refresh");
		StringBuilder channels = new StringBuilder();
		for (String name : new String[] {"one", "two", "three"}) {
			// channel_id is taken from the builder's length at that point, which grows with each
			// channel appended, so each id differs; name and display name are the same.
			channels.append(channels.length() == 0 ? "" : ",").append("{\"channel_id\":\"").append(channels.length() + 1).append("\",\"channel_name\":\"")
					.append(name).append("\",\"channel_display_name\":\"").append(name).append("\",\"livestream_link\":\"").append(base).append(name).append("\"}");
		}
		MenuBar menuBar = new ObjectMapper().readValue("{\"selected_channel\":\"1\",\"channels\":[" + channels + "]}", MenuBar.class);
		ChannelManager.getInstance(app).onEvent(new ChannelEvents.MenuBarEvent(menuBar));

		startStreamService(app);

		live = Robolectric.buildActivity(LiveActivity.class, new Intent(app, LiveActivity.class).putExtra("channel", "one")).setup();
		LiveActivity activity = live.get();
		VideoView videoView = (VideoView) activity.findViewById(R.id.video_player);
		assertEquals("one wird geladen...", ((TextView) activity.findViewById(R.id.txt_loading_view)).getText().toString());
		// Passing null as the previous URI accepts the first URI the video view gets.
		assertEquals("live media of one", awaitMedia(videoView, null));
		ViewGroup bar = (ViewGroup) activity.findViewById(R.id.container_channels);
		// All three channels have a livestream link, so the bar shows one view per channel.
		assertEquals(3, bar.getChildCount());

		View channelBar = activity.findViewById(R.id.root_channel_bar);
		// DOWN at x 250, MOVE to 150, UP at 50, all at y 200 and 10 ms apart: a 200 px swipe to
		// the left, which must select the next channel, two.
		channelBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 250, 200, 0));
		channelBar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 150, 200, 0));
		channelBar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 200, 0));
		assertEquals("two", activity.getCurrentChannelName());
		// Passing the current URI makes awaitMedia wait for a different one before reading.
		assertEquals("live media of two", awaitMedia(videoView, shadowOf(videoView).getVideoURIString()));

		// Channel views in the bar are tagged with their channel names.
		bar.findViewWithTag("one").performClick();
		assertEquals("live media of one", awaitMedia(videoView, shadowOf(videoView).getVideoURIString()));

		bar.findViewWithTag("three").performClick();
		TextView explanation = (TextView) activity.findViewById(R.id.txt_explanation);
		String expected = activity.getString(R.string.live_video_error_geoblocked);
		// Polls for up to 30 s of wall time, idling the looper every 50 ms, until the geo-blocked
		// text shows.
		for (long end = System.currentTimeMillis() + 30000; !expected.equals(explanation.getText().toString())
				&& System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(expected, explanation.getText().toString());
	}

	/** The media the video view plays once its URI is another than the one given. */
	private static String awaitMedia(VideoView videoView, String before) throws Exception {
		String url = before;
		// Stops once a URI is set and differs from before, or after 30 s; Thread.sleep(50) is the
		// loop's update step, so each round waits 50 ms after idling.
		for (long end = System.currentTimeMillis() + 30000; (url == null || url.equals(before)) && System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			url = shadowOf(videoView).getVideoURIString();
		}
		assertTrue(String.valueOf(url), url != null && url.startsWith("http://127.0.0.1:"));
		// Reading the bytes at that URL shows which channel's media it carries.
		return new String(new URL(url).openStream().readAllBytes());
	}
}
