package prirono.osa2.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prirono.collections.ObjectHashMap;

/**
 * An HTTP tunnel from a local port on 127.0.0.1 to a remote host and port
 * (a local server). No client is needed for a tunnel.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpTunnelTest {
	private static final byte[] BODY = "tunnelled body".getBytes();

	@Test(timeout = 60000)
	public void httpTunnelForwardsLocalPortToRemote() throws Exception {
		// Port 0 lets the system choose a free port for the remote server.
		HttpServer remote = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		remote.createContext("/segment", x -> {
			x.sendResponseHeaders(200, BODY.length);
			x.getResponseBody().write(BODY);
			x.close();
		});
		remote.start();
		PrironoSystem system = AndroidPrironoCreator.create(null, null, new ObjectHashMap(), null, false,
				RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath());
		// Tunnels take local ports from 9000 up; one that another process holds (or an earlier run's
		// closed connection, for a minute) is passed over.
		int port = 9000;
		while (!free(port)) {
			port++;
		}
		String local;
		// Calls until a tunnel comes back on the port found free above. A tunnel returned on any
		// other port is not used.
		do {
			local = system.openHTTPTunnel("127.0.0.1:" + remote.getAddress().getPort());
		} while (!local.equals("127.0.0.1:" + port));
		// The local port opens on the engine's thread, after openHTTPTunnel returns.
		for (long end = System.currentTimeMillis() + 10000; !accepts(local) && System.currentTimeMillis() < end;) {
			Thread.sleep(50);
		}
		URLConnection c = new URL("http://" + local + "/segment").openConnection();
		c.setConnectTimeout(5000);
		c.setReadTimeout(5000);
		assertArrayEquals(BODY, c.getInputStream().readAllBytes());
		// The segment count holds the body bytes that came through.
		assertEquals(BODY.length, system.getHTTPTunnelSegmentBytes());
		AndroidPrironoCreator.close(system, null);
		remote.stop(0);
	}

	private static boolean free(int port) {
		try (ServerSocket s = new ServerSocket()) {
			// With reuse off, a port held by a recently closed connection fails to bind and counts
			// as taken.
			s.setReuseAddress(false);
			s.bind(new InetSocketAddress("127.0.0.1", port));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static boolean accepts(String hostPort) {
		try (Socket s = new Socket(hostPort.substring(0, hostPort.indexOf(':')), Integer.parseInt(hostPort.substring(hostPort.indexOf(':') + 1)))) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
