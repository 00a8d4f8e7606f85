package de.renmezo.seventv.live;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.LiveActivity;
import de.renmezo.seventv.core.ChannelManager;
import de.renmezo.seventv.events.ChannelEvents;
import de.renmezo.seventv.models.MenuBar;
import de.renmezo.seventv.user.UserManager;

/**
 * Live TV behind the expiry check: the calls LiveScreen.initPresenter makes, on a LiveActivity
 * holding the live player layout. The engine runs through StreamService and the relay client
 * stand-in; the stream credentials come from the token server and the media from a source, both
 * on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePlayerControllerTest {
	private static final byte[] MEDIA = "live media of channel one".getBytes();

	private final MockWebServer tokenServer = new MockWebServer();
	private HttpServer source;
	private LivePlayerController controller;
	private StreamService service;

	@After
	public void tearDown() throws Exception {
		controller.onDestroy();
		service.onDestroy();
		tokenServer.shutdown();
		source.stop(0);
	}

	@Test
	public void channelLinkPlaysInVideoViewAndGeoBlockedSwitchShowsItsMessage() throws Exception {
		source = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		source.createContext("/live/one", x -> {
			x.sendResponseHeaders(200, MEDIA.length);
			x.getResponseBody().write(MEDIA);
			x.close();
		});
		source.createContext("/live/two", x -> {
			x.sendResponseHeaders(451, -1);
			x.close();
		});
		source.start();
		String base = "prirono://127.0.0.1:" + source.getAddress().getPort() + "/live/";
		tokenServer.enqueue(new MockResponse().setBody("{\"token\":\"user\",\"optionstring\":\"secret\"}"));
		tokenServer.enqueue(new MockResponse().setBody("{\"token\":\"user\",\"optionstring\":\"secret\"}"));
		tokenServer.start(InetAddress.getByName("127.0.0.1"), 8765);

		Application app = RuntimeEnvironment.getApplication();
		UserManager.getInstance().init(app);
		UserManager.getInstance().setPreference("access", "refresh");
		MenuBar menuBar = new ObjectMapper().readValue("{\"selected_channel\":\"0\",\"channels\":["
				+ "{\"channel_id\":\"1\",\"channel_name\":\"one\",\"channel_display_name\":\"One\",\"livestream_link\":\"" + base + "one\"},"
				+ "{\"channel_id\":\"2\",\"channel_name\":\"two\",\"channel_display_name\":\"Two\",\"livestream_link\":\"" + base + "two\"}]}",
				MenuBar.class);
		ChannelManager.getInstance(app).onEvent(new ChannelEvents.MenuBarEvent(menuBar));

		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
		OctoInstaller.installFromAssets(app);
		new File(app.getFilesDir(), "prirono/RelayClient").setExecutable(true);
		service = Robolectric.setupService(StreamService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StreamService.class),
				service.onBind(new Intent(app, StreamService.class)));

		LiveActivity activity = Robolectric.buildActivity(LiveActivity.class).get();
		activity.setContentView(R.layout.frg_live_video_player);
		activity.updateChannel("one", false);
		VideoView videoView = (VideoView) activity.findViewById(R.id.video_player);
		controller = new LivePlayerController(activity, videoView);
		controller.updateLoadingView();
		assertEquals("One wird geladen...", ((TextView) activity.findViewById(R.id.txt_loading_view)).getText().toString());
		controller.openSystem(activity.getCurrentChannelName());

		String url = null;
		for (long end = System.currentTimeMillis() + 30000; url == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			url = shadowOf(videoView).getVideoURIString();
		}
		assertTrue(String.valueOf(url), url != null && url.startsWith("http://127.0.0.1:"));
		assertArrayEquals(MEDIA, new URL(url).openStream().readAllBytes());

		activity.updateChannel("two", false);
		controller.reloadStream(true);
		TextView explanation = (TextView) activity.findViewById(R.id.txt_explanation);
		String expected = activity.getString(R.string.live_video_error_geoblocked);
		for (long end = System.currentTimeMillis() + 30000; !expected.equals(explanation.getText().toString())
				&& System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(expected, explanation.getText().toString());
	}
}
