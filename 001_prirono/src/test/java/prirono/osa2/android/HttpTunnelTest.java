package prirono.osa2.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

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
	@Test
	public void httpTunnelForwardsLocalPortToRemote() throws Exception {
		PrironoSystem system = AndroidPrironoCreator.create(null, null, new ObjectHashMap(), null, false,
				RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath());
		final ServerSocket remote = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		String local = system.openHTTPTunnel("127.0.0.1:" + remote.getLocalPort());
		Socket client = new Socket(local.substring(0, local.indexOf(':')), Integer.parseInt(local.substring(local.indexOf(':') + 1)));
		client.getOutputStream().write("ping".getBytes());
		Socket accepted = remote.accept();
		byte[] got = new byte[4];
		assertEquals(4, accepted.getInputStream().readNBytes(got, 0, 4));
		assertArrayEquals("ping".getBytes(), got);
		OutputStream back = accepted.getOutputStream();
		back.write("pong".getBytes());
		assertArrayEquals("pong".getBytes(), client.getInputStream().readNBytes(4));
		client.close();
		accepted.close();
		remote.close();
		AndroidPrironoCreator.close(system, null);
	}
}
