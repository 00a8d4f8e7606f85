/*
 * Runs the engine against a relay in the same JVM and a local HTTP server that serves fixed bytes
 * on one path and refuses another with 403. Each test first calls open, which waits for the
 * engine's onConnect. It then builds players on prirono links that point at the local server, or
 * on links fed by a pusher. Player URLs from gotUrl and problems from all listeners go into two
 * shared queues, which the tests poll with 20-second timeouts. Teardown closes the system, then
 * the relay, then the server.
 */
package prirono.osa2.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prirono.collections.ObjectHashMap;
import prirono.osa2.android.listeners.MediaPlayerListener;
import prirono.osa2.android.listeners.StreamPlayerListener;
import prirono.osa2.listeners.Connector;
import prirono.osa2.listeners.PrironoLauncher;
import prirono.osa2.listeners.PrironoSystemListener;
import prirono.osa2.listeners.ProblemListener;
import prirono.session.Problem;
import prirono.session.StreamPusher;
import relayclient.RelayClientStandIn;

/**
 * Jobs 3 to 5 of the engine API against the relay client stand-in in this JVM and media served by
 * a local HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class PrironoSystemTest {
	/**
	 * Bytes served at /live/one; every successful test compares the loopback URL's body against
	 * them.
	 */
	private static final byte[] MEDIA = "media bytes of channel one".getBytes();

	private HttpServer source;
	private RelayClientStandIn relay;
	private PrironoSystem system;
	/**
	 * Filled by the system-level listener and by every player's listener alike, so a test cannot
	 * tell which one reported a problem.
	 */
	private final BlockingQueue<Problem> problems = new LinkedBlockingQueue<Problem>();
	private final BlockingQueue<String> urls = new LinkedBlockingQueue<String>();

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the OS pick a free port, which the tests read back through
		// getAddress().getPort() to build links.
		source = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		source.createContext("/live/one", x -> {
			x.sendResponseHeaders(200, MEDIA.length);
			x.getResponseBody().write(MEDIA);
			x.close();
		});
		source.createContext("/live/refused", x -> {
			// A length of -1 sends the 403 with no response body.
			x.sendResponseHeaders(403, -1);
			x.close();
		});
		source.start();
		relay = new RelayClientStandIn(null);
		system = AndroidPrironoCreator.create(new PrironoLauncher() {
			@Override
			public void launchPrironoClient(Connector connector) {
				// The launcher points the engine's connector at the relay's osa port on loopback.
				connector.connect("127.0.0.1", relay.getOsaPort());
			}
		}, null, new ObjectHashMap(), problemListener(), false, RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath());
		system.addPlayerNameAndVersion(PrironoSystem.MEDIA_PLAYER_NATIVE, PrironoSystem.MEDIA_PLAYER_NATIVE, "35");
	}

	@After
	public void tearDown() throws Exception {
		AndroidPrironoCreator.close(system, null);
		relay.close();
		source.stop(0);
	}

	@Test
	public void liveLinkBecomesLoopbackUrlServingTheSourceBytes() throws Exception {
		assertNotNull(open());
		StreamPlayer player = play("/live/one");
		// poll returns null after 20 seconds, and the next assertion turns that into a failure.
		String url = urls.poll(20, TimeUnit.SECONDS);
		assertNotNull(url);
		assertTrue(url, url.startsWith("http://127.0.0.1:"));
		InputStream in = new URL(url).openStream();
		assertArrayEquals(MEDIA, in.readAllBytes());
		final CountDownLatch closed = new CountDownLatch(1);
		// The callback counts the latch down, and await returns false if it has not done so within
		// 20 seconds.
		player.close(new Runnable() {
			@Override
			public void run() {
				closed.countDown();
			}
		});
		assertTrue(closed.await(20, TimeUnit.SECONDS));
		assertEquals(StreamPlayer.STATUS_CLOSED, player.getStatus());
	}

	@Test
	public void refusedSourceReachesProblemListenerAsAdminProblem() throws Exception {
		open();
		play("/live/refused");
		Problem problem = problems.poll(20, TimeUnit.SECONDS);
		assertNotNull(problem);
		assertTrue(problem.toString(), problem.hasProblemId("admin"));
	}

	@Test
	public void refusedSourceLeavesTheOtherStreamPlaying() throws Exception {
		open();
		play("/live/refused");
		play("/live/one");
		// The first problem is expected from the refused stream. The final isEmpty check shows the
		// working stream added no further problem.
		assertNotNull(problems.poll(20, TimeUnit.SECONDS));
		String url = urls.poll(20, TimeUnit.SECONDS);
		assertNotNull(url);
		assertArrayEquals(MEDIA, new URL(url).openStream().readAllBytes());
		assertTrue(problems.toString(), problems.isEmpty());
	}

	@Test
	public void pushedMediaPlaysThroughTheRelayOnTheSameLink() throws Exception {
		open();
		String link = "prirono://127.0.0.1:1/pushed/one";
		// The pusher pulls from /live/one on the local server, while the player later opens the
		// same prirono link string.
		system.createStreamPusher(link, "http://127.0.0.1:" + source.getAddress().getPort() + "/live/one", null).initialize();
		// Fixed 500 ms pause between starting the push and creating the player on that link.
		Thread.sleep(500);
		StreamPlayer player = system.createStreamPlayer(link);
		configure(player);
		String url = urls.poll(20, TimeUnit.SECONDS);
		assertNotNull(url);
		assertArrayEquals(MEDIA, new URL(url).openStream().readAllBytes());
	}

	@Test
	public void pushedLinkCarriesItsOctolinkOption() throws Exception {
		open();
		String link = "prirono://127.0.0.1:1/pushed/one";
		StreamPusher pusher = system.createStreamPusher(link, "http://127.0.0.1:" + source.getAddress().getPort() + "/live/one", null);
		pusher.setOctolinkOption("quality", "high");
		pusher.initialize();
		Thread.sleep(500);
		// The relay knows the push by its link with the option as query.
		StreamPlayer player = system.createStreamPlayer(link + "?quality=high");
		configure(player);
		String url = urls.poll(20, TimeUnit.SECONDS);
		// Shows any collected problems as the message if no URL arrived.
		assertNotNull(problems.toString(), url);
		assertArrayEquals(MEDIA, new URL(url).openStream().readAllBytes());
	}

	/**
	 * The listener is set before open so onConnect cannot fire unseen; returns the auth id, or
	 * null after 20 seconds.
	 */
	private String open() throws InterruptedException {
		final BlockingQueue<String> authIds = new LinkedBlockingQueue<String>();
		system.setPrironoSystemListener(new PrironoSystemListener() {
			@Override
			public void onConnect(String authId) {
				authIds.add(authId);
			}
		});
		system.open();
		return authIds.poll(20, TimeUnit.SECONDS);
	}

	private StreamPlayer play(String path) {
		StreamPlayer player = system.createStreamPlayer("prirono://127.0.0.1:" + source.getAddress().getPort() + path);
		configure(player);
		return player;
	}

	private void configure(StreamPlayer player) {
		player.setProblemListener(problemListener());
		// Only gotUrl records anything; the seek and duration callbacks are ignored.
		player.setListener(new StreamPlayerListener() {
			@Override
			public void resolvedOsaSeek(boolean asPlanned, long seekStartPosition, String streamUrl) {
			}

			@Override
			public void resolvedNativeSeek(boolean asPlanned, String streamUrl) {
			}

			@Override
			public void resolvedNoSeek(boolean asPlanned, String streamUrl) {
			}

			@Override
			public void gotNewOnDemandStreamDuration(long duration) {
			}

			@Override
			public void gotUrl(String url, long startTime, MediaPlayerListener listener) {
				urls.add(url);
			}
		});
		// Authorization, then initialize, then requestPlay, in that order for every player.
		player.setAuthorization("secret", "user");
		player.initialize(false);
		player.requestPlay();
	}

	/**
	 * Each call makes a new listener, but all of them feed the one shared problems queue.
	 */
	private ProblemListener problemListener() {
		return new ProblemListener() {
			@Override
			public void gotProblem(Problem problem) {
				problems.add(problem);
			}
		};
	}
}
