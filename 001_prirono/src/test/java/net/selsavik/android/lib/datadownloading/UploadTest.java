/*
 * Sends POST, PUT and DELETE requests through a fetcher pointed at a local mock server and checks
 * the method, path, body and headers the server received. Each test goes through send: it queues
 * one JSON reply, starts the fetch, waits until the listener has collected an event, checks that
 * event and hands back the recorded request. The listener and the events list are shared by all
 * calls in one test. Multipart uploads also pass a progress listener, whose abort flag decides
 * whether the upload completes.
 */
package net.selsavik.android.lib.datadownloading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selsavik.android.lib.datadownloading.DataFetcherTest.Item;
import net.selsavik.android.lib.datadownloading.downloader.KwMultiPartEntity;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

	private final MockWebServer server = new MockWebServer();
	/**
	 * Filled by the listener as fetches finish. DataFetcherTest.await waits until it holds the
	 * given count.
	 */
	private final List<CommunicationEvent> events = new ArrayList<CommunicationEvent>();
	private final FetchListener listener = new FetchListener() {
		@Override
		public void onFetchDataFinished(CommunicationEvent response) {
			events.add(response);
		}
	};
	private DataFetcher fetcher;

	@Before
	public void setUp() throws Exception {
		// Port 0 takes any free port. The fetcher's base URL is built from it.
		server.start(InetAddress.getByName("127.0.0.1"), 0);
		fetcher = new DefaultDataFetcherFactory(RuntimeEnvironment.getApplication(), DataFetcherTest.baseUrl(server))
				.createFetcher();
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
	}

	/**
	 * Reads the event at index 0, so the list must be empty when this is called. The abort test
	 * removes its first event before calling it.
	 */
	private RecordedRequest send(DownloadParameters params) throws Exception {
		server.enqueue(DataFetcherTest.json("{\"name\":\"done\"}"));
		fetcher.fetchData(params);
		DataFetcherTest.await(events, 1);
		assertTrue(CommunicationEvent.isUsable(events.get(0), Item.class));
		return server.takeRequest();
	}

	@Test
	public void postsAForm() throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		// The space is form-encoded, so the body must read title=a+b.
		form.put("title", "a b");

		RecordedRequest request = send(DownloadParameters.createPostParams(fetcher, "items.json", listener, Item.class, form, 0L));

		assertEquals("POST", request.getMethod());
		assertEquals("title=a+b", request.getBody().readUtf8());
	}

	@Test
	public void postsAJsonBody() throws Exception {
		DownloadParameters params = DownloadParameters.createPostParams(fetcher, "items.json", listener, Item.class, 0L);
		// A JSON body must be sent as is, with an application/json content type.
		params.setJSONBody("{\"id\":1}");

		RecordedRequest request = send(params);

		assertEquals("{\"id\":1}", request.getBody().readUtf8());
		assertEquals("application/json", request.getHeader("Content-type"));
	}

	@Test
	public void putsAJsonBody() throws Exception {
		PutParameter params = DownloadParameters.createPutParams(fetcher, "items.json", listener, Item.class, 0L);
		params.setJSONBody("{\"position\":12.5}");

		RecordedRequest request = send(params);

		assertEquals("PUT", request.getMethod());
		assertEquals("{\"position\":12.5}", request.getBody().readUtf8());
	}

	@Test
	public void putsAFormInTheBody() throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		form.put("title", "a b");

		// This overload takes no fetcher. The path still ends up relative to the server's base
		// URL, as /items.json.
		RecordedRequest request = send(DownloadParameters.createPutParams("items.json", listener, Item.class, form, 0L));

		assertEquals("PUT", request.getMethod());
		assertEquals("/items.json", request.getPath());
		assertEquals("title=a+b", request.getBody().readUtf8());
	}

	@Test
	public void deletes() throws Exception {
		RecordedRequest request = send(DownloadParameters.createDeleteParams(fetcher, "items/7.json", listener, Item.class, 0L));

		assertEquals("DELETE", request.getMethod());
		assertEquals("/items/7.json", request.getPath());
	}

	/**
	 * Writes a small file into the cache directory and posts it as a File form value. The progress
	 * listener records every written count and answers shouldAbort with the given flag.
	 */
	private DownloadParameters upload(final List<Long> progress, final boolean abort) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "upload.txt");
		FileWriter writer = new FileWriter(file);
		writer.write("file content");
		writer.close();
		Map<String, Object> form = new HashMap<String, Object>();
		form.put("file", file);
		DownloadParameters params = DownloadParameters.createPostParams(fetcher, "upload.json", listener, Item.class, form);
		params.addParameter(DownloadParameters.PROGRESS_LISTENER_KEY, new KwMultiPartEntity.ProgressListener() {
			@Override
			public void onProgress(long written, long total) {
				progress.add(written);
			}

			@Override
			public boolean shouldAbort() {
				return abort;
			}
		});
		return params;
	}

	@Test
	public void uploadsAFileAsMultipartAndReportsProgress() throws Exception {
		List<Long> progress = new ArrayList<Long>();

		RecordedRequest request = send(upload(progress, false));

		String body = request.getBody().readUtf8();
		assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data"));
		assertTrue(body.contains("filename=\"upload.txt\"") && body.contains("file content"));
		// The last progress count equals the whole multipart body length, boundaries and headers
		// included. The body is ASCII, so its character count equals its byte count.
		assertEquals(body.length(), progress.get(progress.size() - 1).longValue());
	}

	@Test
	public void anAbortedUploadGivesAnUnusableEventAndTheNextOneIsSent() throws Exception {
		List<Long> progress = new ArrayList<Long>();
		// No reply is queued for the aborted upload. The fetch must still end with an event, and
		// that event must carry CLIENT_ERROR.
		fetcher.fetchData(upload(progress, true));
		DataFetcherTest.await(events, 1);

		// The event is removed so that send finds the next event at index 0. The send proves the
		// fetcher still works after the abort.
		assertEquals(CommunicationEvent.CLIENT_ERROR, events.remove(0).getStatus());
		send(DownloadParameters.createPostParams(fetcher, "items.json", listener, Item.class, new HashMap<String, String>(), 0L));
	}
}
