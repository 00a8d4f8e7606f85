/*
 * Loads PNG images from a local mock server into image views through the library's image utility.
 * Each load is reported as a message to a handler on the main looper, and the handler records the
 * message's what. The first test checks that a loaded image goes into the app's image cache, that
 * a second request for the same URL does not reach the server, and that a low-memory call replaces
 * the cache. The second test checks that a view keeps the image it last asked for even if an
 * earlier request answers later.
 */
package net.selsavik.android.lib.datadownloading.imagedownloading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import net.selsavik.android.lib.datadownloading.DataFetcherTest;
import net.selsavik.android.lib.datadownloading.DefaultDataFetcherFactory;
import net.selsavik.android.lib.datadownloading.FetcherFactory;
import net.selsavik.android.lib.datadownloading.core.KwNetworkApp;

import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics are needed so that bitmaps really encode to PNG and decode back with their true
 * size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KwImageUtilsTest.NetworkApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KwImageUtilsTest {

	/** An application as the library's users write one: it names the factory of its fetcher. */
	public static class NetworkApp extends KwNetworkApp {
		@Override
		protected FetcherFactory getDataFetcherFactory() {
			// The base address has no port. The tests pass absolute URLs built from the mock
			// server's port instead.
			return new DefaultDataFetcherFactory(this, "http://127.0.0.1/");
		}
	}

	private final MockWebServer server = new MockWebServer();
	private final List<Integer> messages = new ArrayList<Integer>();
	/**
	 * Records each message's what. DataFetcherTest.await waits on this list.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			messages.add(msg.what);
		}
	};

	@Before
	public void setUp() throws Exception {
		server.start(InetAddress.getByName("127.0.0.1"), 0);
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
	}

	@Test
	public void loadsAServedImageIntoTheViewAndKeepsItInTheCache() throws Exception {
		// A 3 by 2 bitmap, so the shown width of 3 proves the served image was decoded.
		Bitmap served = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		Buffer png = new Buffer();
		served.compress(Bitmap.CompressFormat.PNG, 100, png.outputStream());
		server.enqueue(new MockResponse().setBody(png).setHeader("Content-Type", "image/png"));
		NetworkApp app = (NetworkApp) org.robolectric.RuntimeEnvironment.getApplication();
		String url = DataFetcherTest.baseUrl(server) + "logo.png";
		ImageView view = new ImageView(app);

		assertNotNull(app.getDataFetcher());
		KwImageUtils.setImage(app, url, view, handler);
		DataFetcherTest.await(messages, 1);

		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertEquals(KwImageUtils.IMAGE_SET, messages.get(0).intValue());
		assertEquals(3, shown.getWidth());
		// The view and the cache must hold the very same bitmap instance.
		assertSame(shown, app.getImageCache().getImageFromCache(url));
		KwImageUtils.setImage(app, url, new ImageView(app), handler);
		// The second view is served from the cache, so the server still counts one request.
		assertEquals(1, server.getRequestCount());
		ImageCache cache = app.getImageCache();
		// Low memory must empty the old cache and give the app a new cache object.
		app.onLowMemory();
		assertNull(cache.getImageFromCache(url));
		assertNotSame(cache, app.getImageCache());
	}

	private static MockResponse png(int width, int height) {
		Buffer png = new Buffer();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png.outputStream());
		return new MockResponse().setBody(png).setHeader("Content-Type", "image/png");
	}

	@Test
	public void aViewAskedForAnotherImageAndThenForItsOwnAgainKeepsItsOwn() throws Exception {
		NetworkApp app = (NetworkApp) org.robolectric.RuntimeEnvironment.getApplication();
		String own = DataFetcherTest.baseUrl(server) + "own.png";
		String other = DataFetcherTest.baseUrl(server) + "other.png";
		ImageView view = new ImageView(app);
		server.enqueue(png(3, 2));
		KwImageUtils.setImage(app, own, view, handler);
		DataFetcherTest.await(messages, 1);

		// other.png (5 by 4) is still loading when the view asks for own.png again. own.png is
		// already in the cache.
		server.enqueue(png(5, 4));
		KwImageUtils.setImage(app, other, view, handler);
		KwImageUtils.setImage(app, own, view, handler);
		// Waits up to 20 s for other.png to arrive, then idles once more so any late delivery to
		// the view has run.
		long end = System.currentTimeMillis() + 20000;
		while (!app.getImageCache().containsImage(other) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		shadowOf(Looper.getMainLooper()).idle();

		// A width of 3 means the late other.png did not replace the view's own image.
		assertEquals(3, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
	}
}
