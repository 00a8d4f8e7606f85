/*
 * Checks that Hasher gives a fixed 32-character hex key for a URL, that keys fit a
 * 1-to-64-character pattern, and that the lower-cased extension, without the query, is split off
 * and appended to form the cache file name.
 */
package net.selsavik.android.lib.datadownloading.utils.hashing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HasherTest {

	@Test
	public void theCacheKeyIsAPlainMd5AndTheExtensionComesApart() {
		String url = "http://127.0.0.1/Img.PNG?size=2";

		assertEquals("e423ab80a0e709a798744df1b7d6592b", Hasher.hash("http://127.0.0.1/items.json"));
		assertTrue(Hasher.hash(url).matches("[a-z0-9_-]{1,64}"));
		assertEquals(".png", Hasher.fileNameOf(url));
		assertEquals(Hasher.hash(url) + ".png", Hasher.getCacheFileName(url));
		// A key has no dot, so it has no extension and fileNameOf returns an empty string.
		assertEquals("", Hasher.fileNameOf(Hasher.hash(url)));
	}
}
