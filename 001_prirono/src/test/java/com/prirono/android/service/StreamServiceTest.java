package com.prirono.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Binding the service installs and starts the client (the relay stand-in as a real process),
 * reports its port, stops after its delay once unbound, and reports a client that exits.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamServiceTest {

	@Test
	public void bindStartsClientReportsPortStopsAfterUnbindAndReportsExit() throws Exception {
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
		// The installer's chmod does nothing on the host, so the test installs first and marks the
		// launcher executable; the service then finds the client installed.
		OctoInstaller.installFromAssets(RuntimeEnvironment.getApplication());
		new File(RuntimeEnvironment.getApplication().getFilesDir(), "prirono/RelayClient").setExecutable(true);

		// Only created here; the binding is made by calling onBind directly below.
		ServiceController<StreamService> controller = Robolectric.buildService(StreamService.class).create();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StreamService.class);
		final AtomicInteger port = new AtomicInteger();
		final AtomicInteger shutdowns = new AtomicInteger();
		// asInterface on a local Stub returns the service's own object, so these calls skip IPC.
		IPrironoService.Stub.asInterface(controller.get().onBind(intent)).startPrironoClient(new ISetPortCallback.Stub() {
			@Override
			public void setPort(int p) {
				port.set(p);
			}
		}, new IErrorCallback.Stub() {
			@Override
			public void didShutdown() {
				shutdowns.incrementAndGet();
			}
		});
		waitFor(port);

		// The port is the client's OSA port: it answers the engine's handshake.
		Socket osa = new Socket("127.0.0.1", port.get());
		// The handshake ends with a NUL; the reply is read up to its NUL or the end of the stream.
		osa.getOutputStream().write("<prirono-connect supportedversions=\"v1\"/>\0".getBytes("UTF-8"));
		InputStream in = osa.getInputStream();
		StringBuilder reply = new StringBuilder();
		for (int c; (c = in.read()) > 0;) {
			reply.append((char) c);
		}
		assertTrue(reply.toString(), reply.toString().startsWith("<prirono-accept authid="));
		osa.close();

		// A client that exits is reported through the error callback; the service starts a new one,
		// and so again when that one exits.
		for (int exits = 1; exits <= 2; exits++) {
			// Cleared so that waitFor sees the port of the restarted client, not the old one.
			port.set(0);
			// Kills every child process of this JVM, which includes the running client.
			ProcessHandle.current().descendants().forEach(ProcessHandle::destroy);
			long end = System.currentTimeMillis() + 20000;
			while (shutdowns.get() < exits && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			assertEquals(exits, shutdowns.get());
			waitFor(port);
		}

		controller.get().onUnbind(intent);
		// The service stops 10 s after unbind: not yet at 9 s, stopped by 10 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertEquals(false, shadowOf(controller.get()).isStoppedBySelf());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		controller.destroy();
	}

	@Test
	public void aServiceWhoseClientCannotBeInstalledStopsWithoutACrash() {
		// With no assets for mips the install fails, and the service must stop itself within 20 s
		// of looper time.
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "mips");
		ServiceController<StreamService> controller = Robolectric.buildService(StreamService.class).create();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		controller.destroy();
	}

	/**
	 * Polls for up to 20 s of wall time, idling the main looper; a port of 0 or less means none
	 * has been reported yet.
	 */
	private static void waitFor(AtomicInteger port) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (port.get() <= 0 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue("no port reported", port.get() > 0);
	}
}
