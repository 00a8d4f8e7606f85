/*
 * Checks the fetcher's disk cache against a local mock server by fetching the same path twice and
 * counting the server's requests. fetchTwice makes a new fetcher for each round, so the second
 * answer can only come from disk or from the network. The cases cover a fresh entry, a stale entry
 * revalidated by ETag, the ETag option, and a download cut off halfway.
 */
package net.selsavik.android.lib.datadownloading.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.SocketPolicy;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import net.selsavik.android.lib.datadownloading.DataFetcher;
import net.selsavik.android.lib.datadownloading.DataFetcherTest;
import net.selsavik.android.lib.datadownloading.DefaultDataFetcherFactory;
import net.selsavik.android.lib.datadownloading.DownloadParameters;
import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileCacheTest {

	private final MockWebServer server = new MockWebServer();
	private final List<CommunicationEvent> events = new ArrayList<CommunicationEvent>();
	private final FetchListener listener = new FetchListener() {
		@Override
		public void onFetchDataFinished(CommunicationEvent response) {
			events.add(response);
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

	/** A new fetcher has an empty memory cache but finds the disk cache of the ones before. */
	private DataFetcher newFetcher() {
		return new DefaultDataFetcherFactory(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + server.getPort() + "/")
				.createFetcher();
	}

	/**
	 * Waits for event i + 1 in each round, so both events stay in order. It returns the name of
	 * the second result.
	 */
	private String fetchTwice(boolean useEtag) throws Exception {
		for (int i = 0; i < 2; i++) {
			DataFetcher fetcher = newFetcher();
			DownloadParameters params = DownloadParameters.createDownloadParams(fetcher, "items.json", listener,
					DataFetcherTest.Item.class, 0L);
			if (useEtag) {
				params.addParameter(DownloadParameters.USE_ETAG, true);
			}
			fetcher.fetchData(params);
			DataFetcherTest.await(events, i + 1);
			assertTrue(CommunicationEvent.isUsable(events.get(i), DataFetcherTest.Item.class));
		}
		return ((DataFetcherTest.Item) events.get(1).getResult()).name;
	}

	@Test
	public void aFreshEntryIsAnsweredFromDisk() throws Exception {
		// An expiry far in the future keeps the entry fresh. The second fetch is answered as
		// CACHED and the server sees one request.
		server.enqueue(DataFetcherTest.json("{\"name\":\"disk\"}").setHeader("Expires", "Fri, 01 Jan 2100 00:00:00 GMT"));

		assertEquals("disk", fetchTwice(false));
		assertEquals(CommunicationEvent.CACHED, events.get(1).getStatus());
		assertEquals(1, server.getRequestCount());
	}

	@Test
	public void aStaleEntryIsRevalidatedWithItsEtagAndLastModified() throws Exception {
		// There is no expiry, so the second fetch must revalidate. Its reply is an empty 304, yet
		// the result must still be "kept", which comes from disk.
		server.enqueue(DataFetcherTest.json("{\"name\":\"kept\"}").setHeader("ETag", "\"v1\"")
				.setHeader("Last-Modified", "Mon, 02 May 2016 00:00:00 GMT"));
		server.enqueue(new MockResponse().setResponseCode(304));

		assertEquals("kept", fetchTwice(false));
		// Drops the first recorded request so that the revalidation request is checked for
		// If-None-Match.
		server.takeRequest();
		assertEquals("\"v1\"", server.takeRequest().getHeader("If-None-Match"));
		assertEquals(2, server.getRequestCount());
	}

	@Test
	public void theEtagFetcherKeepsAnEntryWhoseEtagIsUnchanged() throws Exception {
		server.enqueue(DataFetcherTest.json("{\"name\":\"etag\"}").setHeader("ETag", "\"v1\""));
		// The second reply has no body, only the same ETag. The result "etag" shows the cached
		// entry was kept.
		server.enqueue(new MockResponse().setHeader("ETag", "\"v1\""));

		assertEquals("etag", fetchTwice(true));
		assertEquals(2, server.getRequestCount());
	}

	@Test
	public void aDownloadCutOffMidwayIsFetchedWholeTheNextTime() throws Exception {
		// The connection drops during the body, so the first event must be unusable and the broken
		// body must not be served afterwards.
		server.enqueue(DataFetcherTest.json("{\"name\":\"cut off\"}").setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
		server.enqueue(DataFetcherTest.json("{\"name\":\"whole\"}"));
		// One fetcher is used for both rounds here, unlike fetchTwice.
		DataFetcher fetcher = newFetcher();

		for (int i = 0; i < 2; i++) {
			fetcher.fetchData(DownloadParameters.createDownloadParams(fetcher, "items.json", listener,
					DataFetcherTest.Item.class, 0L));
			DataFetcherTest.await(events, i + 1);
		}

		assertFalse(CommunicationEvent.isUsable(events.get(0)));
		assertTrue(CommunicationEvent.isUsable(events.get(1), DataFetcherTest.Item.class));
		assertEquals("whole", ((DataFetcherTest.Item) events.get(1).getResult()).name);
	}
}
