package com.prirono.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Build;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.Element;

/**
 * The client installer the service runs first: parts from the assets of the device's ABI become
 * the installed client, and a reinstall happens only when the version marker or setup.xml is bad.
 */
@RunWith(RobolectricTestRunner.class)
public class OctoInstallerTest {

	@Test
	public void installsFromAssetsAndReinstallsOnlyWhenMarkerOrSetupIsBad() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// x86 is an ABI with a folder in the assets.
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
		File dir = new File(app.getFilesDir(), "prirono");

		OctoInstaller.installFromAssets(app);
		assertTrue(new File(dir, "RelayClient").exists());
		assertTrue(new File(dir, "x86_version_1").exists());
		assertTrue(new File(dir, "AllFilesCopied").exists());
		// The archive does not stay in the install directory.
		assertFalse(new File(dir, "octofiles.zip").exists());

		// A malformed setup.xml makes the next start reinstall the one from the assets.
		FileWriter w = new FileWriter(new File(dir, "setup.xml"));
		// An unclosed tag, so the file no longer parses.
		w.write("<setup");
		w.close();
		OctoInstaller.installFromAssets(app);
		assertEquals("setup", OctoInstaller.readXML(new File(dir, "setup.xml")).getDocumentElement().getTagName());

		// With a valid setup.xml the Android fix-ups reach disk only when the marker is missing.
		OctoInstaller.installFromAssets(app);
		assertFalse(root(dir).hasAttribute("LocalWebServerIpp"));
		// With the marker gone, the next start writes the fix-ups.
		new File(dir, "x86_version_1").delete();
		OctoInstaller.installFromAssets(app);
		assertEquals("127.0.0.1:65535", root(dir).getAttribute("LocalWebServerIpp"));
		// Exactly one webserver element, so the fix-ups do not add a second one.
		assertEquals(1, root(dir).getElementsByTagName("webserver").getLength());
		assertTrue(new File(dir, "x86_version_1").exists());
	}

	@Test
	public void refusesAnAbiWithoutAssets() throws Exception {
		// mips has no asset folder, so installing throws FileNotFoundException.
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "mips");
		try {
			OctoInstaller.installFromAssets(RuntimeEnvironment.getApplication());
			fail();
		} catch (FileNotFoundException expected) {
		}
	}

	/**
	 * Re-reads setup.xml on every call, so each check sees what is on disk.
	 */
	private static Element root(File dir) {
		return OctoInstaller.readXML(new File(dir, "setup.xml")).getDocumentElement();
	}
}
