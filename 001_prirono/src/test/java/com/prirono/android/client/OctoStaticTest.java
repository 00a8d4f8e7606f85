/*
 * A Robolectric test that installs the client from assets and binds a live StreamService into the
 * shadow application. It then creates a system through OctoStatic and waits up to 20 seconds for
 * its listener to report a connection.
 */
package com.prirono.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.prirono.android.service.OctoInstaller;
import com.prirono.android.service.StreamService;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import prirono.osa2.android.PrironoSystem;
import prirono.osa2.listeners.PrironoSystemListener;
import prirono.osa2.listeners.ProblemListener;
import prirono.session.Problem;

/**
 * OctoStatic creates the system, binds the service, which starts the client, and the system
 * listener hears the system connect to it.
 */
@RunWith(RobolectricTestRunner.class)
public class OctoStaticTest {

	@Test
	public void createdSystemConnectsToTheClientTheServiceStarts() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Set before installFromAssets runs, so the install sees an x86 device.
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
		// The installer's chmod does nothing on the host; see StreamServiceTest.
		OctoInstaller.installFromAssets(app);
		// Grants the execute bit directly on the installed client file.
		new File(app.getFilesDir(), "prirono/RelayClient").setExecutable(true);
		StreamService service = Robolectric.setupService(StreamService.class);
		// Routes bindService for StreamService to this instance's binder, so the system talks to
		// the service set up here.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StreamService.class),
				service.onBind(new Intent(app, StreamService.class)));

		final AtomicInteger port = new AtomicInteger();
		// The callbacks write into these holders, and the loop below polls authId.
		final AtomicReference<String> authId = new AtomicReference<String>();
		PrironoSystem system = OctoStatic.create(app, new ProblemListener() {
			@Override
			public void gotProblem(Problem problem) {
			}
		}, new PrironoPortListener() {
			@Override
			public void onPortBound(String host, int p) {
				assertEquals("127.0.0.1", host);
				port.set(p);
			}
		});
		system.setPrironoSystemListener(new PrironoSystemListener() {
			@Override
			public void onConnect(String id) {
				authId.set(id);
			}
		});
		system.open();
		long end = System.currentTimeMillis() + 20000;
		// Idles the main looper so posted callbacks run, and checks again every 50 ms. After 20 s
		// without onConnect, the assertion below fails.
		while (authId.get() == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertNotNull(authId.get());
		// Tears down the system and the service so nothing started here outlives the test.
		OctoStatic.terminate(null);
		service.onDestroy();
	}
}
