/*
 * Runs VastParser against a MockWebServer serving a gzip-compressed VAST 2 wrapper with its inline
 * ad, a VAST 1 template and a legacy callback document, checking the format, media files,
 * impressions, tracking events and click URLs gathered into AdInfo. It also checks that a broken
 * or empty body makes createAd throw, and how UrlMacros expands its placeholders with a shadowed
 * mobile LTE connection. ShadowXml supplies the SAX parsing that Xml.parse lacks on the host.
 */
package de.obvovan.vap.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import de.obvovan.vap.AdFormat;
import de.obvovan.vap.AdInfo;
import de.obvovan.vap.AdInfo.TrackingEvent;
import de.obvovan.vap.util.UrlMacros;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXml.class)
public class VastParserTest {

	private final MockWebServer server = new MockWebServer();
	/**
	 * Cookie header the inline request carried; the dispatcher sets it on the server thread and
	 * the test reads it after createAd returns.
	 */
	private String cookieOnInline;

	@Before
	public void start() throws Exception {
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				String path = request.getPath();
				if (path.equals("/wrapper")) {
					// The wrapper is gzip-encoded and sets a cookie, so the parser has to
					// decompress it and send the cookie along when it follows the inline URL.
					return gzip(VastXml.wrapper(url("/inline"), url("/wrapper-imp"))).addHeader("Set-Cookie", "id=42; Path=/");
				} else if (path.equals("/inline")) {
					cookieOnInline = request.getHeader("Cookie");
					// The base URL is the server root, so the inline ad's tracking URLs are /imp,
					// /start, /target and so on, as checked below.
					return new MockResponse().setBody(VastXml.inline("Inline", url("/media.mp4"), url("")));
				} else if (path.equals("/vast1")) {
					return new MockResponse().setBody("<VideoAdServingTemplate><Ad><InLine><AdSystem>V1</AdSystem>"
							+ "<Impression><URL>" + url("/v1-imp") + "</URL></Impression>"
							+ "<TrackingEvents><Tracking event=\"midpoint\"><URL>" + url("/v1-mid") + "</URL></Tracking></TrackingEvents>"
							+ "<Video><VideoClicks><ClickThrough><URL>" + url("/v1-target") + "</URL></ClickThrough></VideoClicks>"
							+ "<MediaFiles><MediaFile type=\"video/mp4\"><URL>" + url("/v1.mp4") + "</URL></MediaFile></MediaFiles></Video>"
							+ "</InLine></Ad></VideoAdServingTemplate>");
				} else if (path.equals("/legacy")) {
					return new MockResponse().setBody("<adroot><event><smartcount>" + url("/count") + "</smartcount></event></adroot>");
				}
				// Any other path gets an HTML page with no ad, and /empty gets an empty body; both
				// make createAd throw.
				return new MockResponse().setBody(path.equals("/empty") ? "" : "<html>no ad</html>");
			}
		});
		server.start();
	}

	@After
	public void stop() throws Exception {
		server.shutdown();
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getPort() + path;
	}

	/**
	 * Compresses the body and labels it with Content-Encoding gzip, so the client has to undo the
	 * encoding itself.
	 */
	private static MockResponse gzip(String body) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			GZIPOutputStream out = new GZIPOutputStream(bytes);
			out.write(body.getBytes("UTF-8"));
			out.close();
			// The bytes go in through an okio Buffer, since setBody with a String would encode the
			// text instead of sending the compressed bytes.
			return new MockResponse().setBody(new Buffer().write(bytes.toByteArray())).addHeader("Content-Encoding", "gzip");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void followsAWrapperToItsInlineAdAndReadsEveryVastForm() {
		AdInfo ad = new VastParser(url("/wrapper")).createAd();

		// The cookie arrives as "id=42;": name and value only, with its Path attribute dropped.
		assertEquals("id=42;", cookieOnInline);
		assertEquals(AdFormat.VAST2, ad.getFormat());
		assertEquals(url("/media.mp4"), ad.getMediaFiles().get(0).getUri().toString());
		assertEquals("video/mp4", ad.getMediaFiles().get(0).getType());
		// Impressions of the wrapper and of the inline ad are merged into one list.
		assertTrue(ad.getImpressions().containsAll(Arrays.asList(url("/imp"), url("/wrapper-imp"))));
		assertEquals(Arrays.asList(url("/start")), ad.getEventUrls().get(TrackingEvent.Start));
		assertEquals(Arrays.asList(url("/firstQuartile")), ad.getEventUrls().get(TrackingEvent.FirstQ));
		assertEquals(Arrays.asList(url("/complete")), ad.getEventUrls().get(TrackingEvent.Complete));
		assertEquals(url("/target"), ad.getClickThrough());
		assertEquals(Arrays.asList(url("/click")), ad.getVideoClicks());

		AdInfo vast1 = new VastParser(url("/vast1")).createAd();
		assertEquals(AdFormat.VAST1, vast1.getFormat());
		assertEquals(url("/v1.mp4"), vast1.getMediaFiles().get(0).getUri().toString());
		assertEquals(Arrays.asList(url("/v1-imp")), vast1.getImpressions());
		assertEquals(Arrays.asList(url("/v1-mid")), vast1.getEventUrls().get(TrackingEvent.Midpoint));
		assertEquals(url("/v1-target"), vast1.getClickThrough());

		AdInfo legacy = new VastParser(url("/legacy")).createAd();
		// The legacy smartcount URL becomes the only impression, and the ad has no media files.
		assertEquals(AdFormat.LEGACY_CALLBACK, legacy.getFormat());
		assertEquals(Arrays.asList(url("/count")), legacy.getImpressions());
		assertTrue(legacy.getMediaFiles().isEmpty());
	}

	@Test
	public void aBrokenOrEmptyDocumentGivesNoAd() {
		for (String path : new String[] { "/broken", "/empty" }) {
			try {
				new VastParser(url(path)).createAd();
				fail(path);
			} catch (RuntimeException expected) {
				// the servant's PrepareAdsTask catches this and skips the ad
			}
		}
	}

	@Test
	public void expandsTheUrlMacros() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 13, true, true);
		mobile.setSubtype(13, "LTE");
		shadowOf(connectivity).setActiveNetworkInfo(mobile);
		// %RANDOM% appears twice; both places must get the same number.
		String url = UrlMacros.expandMacros(RuntimeEnvironment.getApplication(), "http://h/t?r=%RANDOM%&d=%DEVICE%&c=%CONN%&r2=%RANDOM%");

		// The number lies between "r=" and the first '&'.
		String random = url.substring(url.indexOf("r=") + 2, url.indexOf('&'));
		// The random number must be in the range 0 to 9998.
		assertTrue(Integer.parseInt(random) >= 0 && Integer.parseInt(random) < 9999);
		assertTrue(url.endsWith("&r2=" + random));
		// %DEVICE% becomes Build.MODEL, URL-encoded.
		assertTrue(url.contains("&d=" + URLEncoder.encode(Build.MODEL) + "&"));
		// %CONN% becomes LTE, the subtype name of the active mobile network set above.
		assertTrue(url.contains("&c=LTE&"));
		assertFalse(url.contains("%RANDOM%") || url.contains("%DEVICE%") || url.contains("%CONN%"));
	}
}
