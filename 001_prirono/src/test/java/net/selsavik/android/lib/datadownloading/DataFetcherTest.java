/*
 * Tests the DataFetcher made by DefaultDataFetcherFactory against a MockWebServer on a free local
 * port. It covers JSON and XML parsing chosen by Content-Type, an added deflate parser, HTTP and
 * connection failures, the memory cache, sharing of identical running requests, queueing of many
 * requests, the synchronous getData path and the Wi-Fi-only fetch. Asynchronous results reach one
 * shared listener, which asserts it runs on the main looper and appends each CommunicationEvent to
 * a list. await then idles the main looper until the list reaches the expected size. Server
 * request counts show whether a result came from the network.
 */
package net.selsavik.android.lib.datadownloading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;

import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;
import net.selsavik.android.lib.datadownloading.model.DownloadResult;
import net.selsavik.android.lib.datadownloading.parser.SimpleXmlParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class DataFetcherTest {

	/**
	 * Mapped from JSON by the name of its public field.
	 */
	public static class Item {
		public String name;
	}

	/**
	 * A Simple XML mapping: an item root element with one name child element.
	 */
	@Root(name = "item")
	public static class XmlItem {
		@Element
		public String name;
	}

	final MockWebServer server = new MockWebServer();
	/**
	 * Synchronized because the listener appends to this list while await reads its size.
	 */
	final List<CommunicationEvent> events = Collections.synchronizedList(new ArrayList<CommunicationEvent>());
	final FetchListener listener = new FetchListener() {
		@Override
		public void onFetchDataFinished(CommunicationEvent response) {
			// Checks that each result is delivered on the main looper.
			assertTrue(Looper.getMainLooper().isCurrentThread());
			events.add(response);
		}
	};
	DataFetcher fetcher;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port; the factory reads it back through baseUrl, so
		// it must be created after start.
		server.start(InetAddress.getByName("127.0.0.1"), 0);
		fetcher = new DefaultDataFetcherFactory(RuntimeEnvironment.getApplication(), baseUrl(server)).createFetcher();
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
	}

	public static String baseUrl(MockWebServer server) {
		return "http://127.0.0.1:" + server.getPort() + "/";
	}

	/** Runs the main looper until the listener has been called count times. */
	public static void await(List<?> events, int count) throws InterruptedException {
		// Gives up after 20 seconds, polling every 5 ms. The final assertEquals also fails if more
		// events than expected arrived.
		long end = System.currentTimeMillis() + 20000;
		while (events.size() < count && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertEquals(count, events.size());
	}

	public static MockResponse json(String body) {
		// The application/json Content-Type is what makes the fetcher choose its JSON parser.
		return new MockResponse().setBody(body).setHeader("Content-Type", "application/json");
	}

	@Test
	public void fetchesAndParsesJsonOnTheMainThread() throws Exception {
		server.enqueue(json("{\"name\":\"first\"}"));

		// The relative path is resolved against the base URL, so the server sees /items.json.
		fetcher.fetchData("items.json", listener, Item.class);
		await(events, 1);

		assertTrue(CommunicationEvent.isUsable(events.get(0), Item.class));
		assertEquals("first", ((Item) events.get(0).getResult()).name);
		assertEquals("/items.json", server.takeRequest().getPath());
	}

	@Test
	public void picksTheXmlParserByContentType() throws Exception {
		server.enqueue(new MockResponse().setBody("<item><name>x</name></item>").setHeader("Content-Type", "text/cxml"));

		fetcher.fetchData("item", listener, XmlItem.class);
		await(events, 1);

		assertEquals("x", ((XmlItem) events.get(0).getResult()).name);
	}

	@Test
	public void anXmlParserSetToDeflateInflatesTheBody() throws Exception {
		// nowrap = true produces a raw deflate stream with no zlib header or checksum, the form
		// this parser with setDeflate(true) is expected to read.
		Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
		deflater.setInput("<item><name>packed</name></item>".getBytes("UTF-8"));
		deflater.finish();
		// 256 bytes is more than this short document compresses to; length is the number of bytes
		// actually written, and only those are sent.
		byte[] packed = new byte[256];
		int length = deflater.deflate(packed);
		SimpleXmlParser parser = new SimpleXmlParser();
		parser.setDeflate(true);
		// Registering the parser under a custom content type before the request makes the fetcher
		// route that response to it.
		fetcher.addParser("text/deflated", parser);
		server.enqueue(new MockResponse().setBody(new Buffer().write(packed, 0, length)).setHeader("Content-Type", "text/deflated"));

		fetcher.fetchData("packed", listener, XmlItem.class);
		await(events, 1);

		assertEquals("packed", ((XmlItem) events.get(0).getResult()).name);
	}

	@Test
	public void anHttpErrorGivesAnUnusableEventAndBacksOff() throws Exception {
		// Only one response is queued. The second fetch yields an unusable event without reaching
		// the server, as the request count of 1 shows.
		server.enqueue(new MockResponse().setResponseCode(500).setBody("{}"));

		fetcher.fetchData("broken.json", listener, Item.class);
		await(events, 1);
		fetcher.fetchData("broken.json", listener, Item.class);
		await(events, 2);

		assertEquals(500, events.get(0).getStatus());
		assertFalse(CommunicationEvent.isUsable(events.get(0)));
		assertFalse(CommunicationEvent.isUsable(events.get(1)));
		assertEquals(1, server.getRequestCount());
	}

	@Test
	public void anUnreachableHostGivesAnUnusableEvent() throws Exception {
		// With the server down, the connection fails before any HTTP status, so the event reports
		// CLIENT_ERROR along with its cause.
		server.shutdown();

		fetcher.fetchData("items.json", listener, Item.class);
		await(events, 1);

		assertEquals(CommunicationEvent.CLIENT_ERROR, events.get(0).getStatus());
		assertNotNull(events.get(0).getErrorCause());
	}

	@Test
	public void theMemoryCacheAnswersARepeatedRequest() throws Exception {
		server.enqueue(json("{\"name\":\"cached\"}"));

		fetcher.fetchData("items.json", listener, Item.class);
		await(events, 1);
		fetcher.fetchData("items.json", listener, Item.class);
		await(events, 2);

		// assertSame shows the second result is the same object from memory, not a second parse.
		assertSame(events.get(0).getResult(), events.get(1).getResult());
		assertEquals(1, server.getRequestCount());
	}

	@Test
	public void identicalRunningRequestsShareOneDownload() throws Exception {
		// The 300 ms body delay keeps the first download running while the second, identical
		// request is issued.
		server.enqueue(json("{\"name\":\"shared\"}").setBodyDelay(300, TimeUnit.MILLISECONDS));

		fetcher.fetchData("items.json", listener, Item.class);
		fetcher.fetchData("items.json", listener, Item.class);
		await(events, 2);

		assertEquals("shared", ((Item) events.get(1).getResult()).name);
		assertEquals(1, server.getRequestCount());
	}

	@Test
	public void requestsBeyondTheParallelLimitQueueAndRunLater() throws Exception {
		// The latch holds every response, so all requests are issued while none can complete.
		final CountDownLatch release = new CountDownLatch(1);
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
				release.await(20, TimeUnit.SECONDS);
				return json("{\"name\":\"" + request.getPath() + "\"}");
			}
		});
		// Each request has its own path, so none of them is shared or cached.
		int count = 30;
		for (int i = 0; i < count; i++) {
			fetcher.fetchData("items" + i + ".json", listener, Item.class);
		}
		// Lets the fetcher dispatch and queue requests while the server is still blocking.
		shadowOf(Looper.getMainLooper()).idle();
		release.countDown();
		await(events, count);

		for (CommunicationEvent event : events) {
			assertTrue(CommunicationEvent.isUsable(event, Item.class));
		}
		// Each of the 30 paths reached the server exactly once.
		assertEquals(count, server.getRequestCount());
	}

	@Test
	public void getDataDownloadsSynchronously() throws Exception {
		server.enqueue(json("{\"name\":\"sync\"}"));

		// With a null listener, getData returns the result directly instead of posting it to the
		// main looper.
		DownloadResult result = fetcher.getData(DownloadParameters.createDownloadParams(fetcher, "items.json", null, Item.class, 0L));

		assertEquals("sync", ((Item) result.getResultEvent().getResult()).name);
	}

	@Test
	public void fetchDataIfOnWifiFetchesOnlyOnWifi() throws Exception {
		server.enqueue(json("{\"name\":\"wifi\"}"));
		ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		DownloadParameters params = DownloadParameters.createDownloadParams(fetcher, "items.json", listener, Item.class, 0L);

		// While Wi-Fi is reported as disconnected, the first call is expected not to fetch. The
		// request count of 1 at the end shows that only the second call did.
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		fetcher.fetchDataIfOnWifi(params);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		fetcher.fetchDataIfOnWifi(params);
		await(events, 1);

		assertEquals(1, server.getRequestCount());
	}
}
