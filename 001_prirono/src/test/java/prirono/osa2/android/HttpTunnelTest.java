package prirono.osa2.android;

import static org.junit.Assert.assertArrayEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prirono.collections.ObjectHashMap;

/**
 * Job 6 of the engine API: an HTTP tunnel from a local port on 127.0.0.1 to a remote host and port
 * (a local server). No client is needed for a tunnel.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpTunnelTest {
	private static final byte[] BODY = "tunnelled body".getBytes();

	@Test
	public void httpTunnelForwardsLocalPortToRemote() throws Exception {
		HttpServer remote = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		remote.createContext("/segment", x -> {
			x.sendResponseHeaders(200, BODY.length);
			x.getResponseBody().write(BODY);
			x.close();
		});
		remote.start();
		PrironoSystem system = AndroidPrironoCreator.create(null, null, new ObjectHashMap(), null, false,
				RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath());
		String local = system.openHTTPTunnel("127.0.0.1:" + remote.getAddress().getPort());
		// The local port opens on the engine's thread, after openHTTPTunnel returns.
		for (long end = System.currentTimeMillis() + 10000; !accepts(local) && System.currentTimeMillis() < end;) {
			Thread.sleep(50);
		}
		assertArrayEquals(BODY, new URL("http://" + local + "/segment").openStream().readAllBytes());
		AndroidPrironoCreator.close(system, null);
		remote.stop(0);
	}

	private static boolean accepts(String hostPort) {
		try (Socket s = new Socket(hostPort.substring(0, hostPort.indexOf(':')), Integer.parseInt(hostPort.substring(hostPort.indexOf(':') + 1)))) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
