/*
 * Fetches an ad description XML over HTTP or HTTPS, gunzipping it when the server says so, and
 * fills an AdInfo from it by SAX listeners. Cookies are kept per URL authority in a static map
 * shared by every instance, so later fetches to the same host send them back. parseInto reads the
 * whole body into a string, picks one of three element trees by which closing root tag it
 * contains, then parses so the listeners write into AdInfo. Wrapper elements start a new parser on
 * the nested URL that writes into the same AdInfo during the outer parse. After parsing, at least
 * one media file is required unless the format is the legacy callback one.
 */
package de.obvovan.vap.parser;

import android.net.Uri;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import de.obvovan.vap.AdFormat;
import de.obvovan.vap.AdInfo;
import de.obvovan.vap.MediaFile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.xml.sax.Attributes;

public class VastParser {
	/**
	 * Set once by the constructor and fetched by getInputStream.
	 */
	private URL vastUrl;
	private final String LOG_TAG = "Vast_Parser";
	/**
	 * Maps a URL authority (host, plus port if given) to the Cookie header string sent to it;
	 * being static, it is shared by nested wrapper parsers as well.
	 */
	private static Map<String, String> cookieStore=new HashMap<String, String>();

	/**
	 * A malformed URL fails here as an unchecked RuntimeException rather than later at fetch time.
	 */
	public VastParser(String vastUrl) {
		try {
			this.vastUrl = new URL(vastUrl);
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns an open, possibly gzip-wrapped stream that the caller must close; any IOException
	 * comes back as a RuntimeException.
	 */
	protected InputStream getInputStream() {

		try {
			Log.i(LOG_TAG,"Parsing VAST " + vastUrl.toString());
			HttpURLConnection connection;
			// Both branches yield an HttpURLConnection; only the cast differs for https.
			if (vastUrl.getProtocol().toLowerCase().equals("https"))
				connection = (HttpsURLConnection) vastUrl.openConnection();
			else
				connection = (HttpURLConnection) vastUrl.openConnection();
			// This only asks for gzip; the stream is wrapped below only if the response's
			// Content-Encoding is exactly "gzip".
			connection.addRequestProperty("Accept-Encoding", "gzip");
			
			if(cookieStore!=null && cookieStore.containsKey(vastUrl.getAuthority())){
				Log.i(LOG_TAG,"Sending stored cookies for " + vastUrl.getAuthority());
				connection.addRequestProperty("Cookie",cookieStore.get(vastUrl.getAuthority()));
			}
			// Reading the response here sends the request, so stored cookies must be added before
			// this line and response headers can be read after it.
			InputStream in = connection.getInputStream();
			
			if ("gzip".equals(connection.getContentEncoding())) {
				in = new GZIPInputStream(in);
			}
			// The lookup is an exact key match, so both spellings of the header are tried.
			List<String> cookies=connection.getHeaderFields().get("Set-Cookie");
			if(cookies==null)  cookies=connection.getHeaderFields().get("set-cookie");
			if(cookies!=null){
			// Merge received cookies into the per-host cookie string; once an "id" cookie is stored, further cookies are ignored
			for(String cookie:cookies){
				// Keeps the part up to and including the first ';', adding one if none, so
				// "id=abc; Path=/" becomes "id=abc;" with name "id" and value "abc;".
				String tmp=cookie.indexOf(';')<0 ? cookie+";" : cookie.substring(0, cookie.indexOf(';')+1);
				String name=tmp.substring(0, tmp.indexOf('='));
				String value=tmp.substring(tmp.indexOf('=')+1,tmp.length());
				
				
				// With an entry already stored: an "id" cookie replaces the whole string; once
				// "id=" is present later cookies are skipped; a known name has its pair replaced;
				// otherwise the pair is appended after a space. Example: "a=1;" then "b=2" gives
				// "a=1; b=2;", then "a=3" gives "a=3; b=2;".
				if(cookieStore.containsKey(vastUrl.getAuthority())){
					if("id".equals(name)) cookieStore.put(vastUrl.getAuthority(), tmp);
					if(cookieStore.get(vastUrl.getAuthority()).contains("id=")){
						continue;
					}else if(cookieStore.get(vastUrl.getAuthority()).contains(name+"=")){
						
						cookieStore.put(vastUrl.getAuthority(),cookieStore.get(vastUrl.getAuthority()).replaceAll(name+"=[^;]+;", tmp));
					}else{
						cookieStore.put(vastUrl.getAuthority(), cookieStore.get(vastUrl.getAuthority())+" "+tmp);
					}
				}else{
					// The first cookie for an authority starts its string.
					cookieStore.put(vastUrl.getAuthority(), tmp);
				}
				
			}
			}

			return in;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Same as parseInto on a fresh AdInfo, with the same exceptions.
	 */
	public AdInfo createAd() {
		AdInfo ad = new AdInfo();
		parseInto(ad);
		return ad;
	}

	/**
	 * Fetches, picks a tree, parses, then checks for media files; all failures, including those
	 * from nested wrapper parses, come out as RuntimeException.
	 */
	public void parseInto(final AdInfo adInfo) {
		InputStream stream = null;
		try {
			RootElement root = null;

			stream = getInputStream();
			// The whole body is read as UTF-8, 2048 chars at a time, before any parsing.
			char[] buffer = new char[2048];
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					stream, "UTF-8"));
			StringBuilder builder = new StringBuilder();
			int n = 0;
			while ((n = reader.read(buffer)) > 0) {
				builder.append(buffer, 0, n);
			}

			// Drops anything before the first '<', such as leading whitespace, so the parser
			// starts at markup.
			int pos = builder.indexOf("<");
			if (pos != -1)
				builder.delete(0, pos);

			reader.close();

			// The checks run in this order, VAST first; each builder also sets the AdInfo format
			// before parsing starts.
			if (builder.lastIndexOf("</VAST>") > 0)
				root = buildVastRoot(adInfo);
			else if (builder.lastIndexOf("</VideoAdServingTemplate>") > 0) {
				root = buildVideoAdServingTemplateRoot(adInfo);
			} else if (builder.lastIndexOf("</adroot>") > 0) {
				root = buildAdrootRoot(adInfo);
			}

			// Listeners fire inside this call, so nested wrapper fetches and parses run
			// synchronously here, adding to the same AdInfo.
			android.util.Xml.parse(builder.toString(),
					root.getContentHandler());

		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			// Closing the reader above already closes this stream; this close covers exits taken
			// before that point.
			if (stream != null)
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		// Runs only after all nested wrappers are done; the adroot format is exempt because it
		// carries only an impression URL.
		if (adInfo.getMediaFiles().size() == 0
				&& adInfo.getFormat() != AdFormat.LEGACY_CALLBACK)
			throw new RuntimeException(
					"No media URLs found. May be a wrong VAST XML");
	}

	/**
	 * Both InLine and Wrapper get the same bindings; a Wrapper's VASTAdTagURL/URL text starts a
	 * nested parse into the same AdInfo.
	 */
	private RootElement buildVideoAdServingTemplateRoot(final AdInfo adInfo) {
		RootElement root = new RootElement("VideoAdServingTemplate");
		Element ad = root.getChild("Ad");
		Element inLine = ad.getChild("InLine");
		Element wrapper = ad.getChild("Wrapper");
		
		Element vastAdTagURL = wrapper.getChild("VASTAdTagURL");
		vastAdTagURL.getChild("URL").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String uri) {
						new VastParser(uri.trim()).parseInto(adInfo);
					}
				});
		
		bindVast1Ad(adInfo, inLine);
		bindVast1Ad(adInfo, wrapper);
		
		// Media files are read only under InLine.
		Element mediaFile = inLine.getChild("Video").getChild("MediaFiles")
				.getChild("MediaFile");
		// The start adds an entry with a null URI and the type attribute; the URL text at the
		// element's end supplies the URI.
		mediaFile.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				adInfo.addMediaFile(new MediaFile(null, attributes.getValue("type")));
			}
		});

		mediaFile.getChild("URL").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(final String tmpBody) {
						// The URI is always written onto the entry at index 0 of the media file
						// list.
						adInfo.getMediaFiles()
								.get(0)
								.setUri(Uri.parse(tmpBody.trim()));
					}
				});

		return root;
	}

	private RootElement buildAdrootRoot(final AdInfo adInfo) {
		// Set while building the tree, before any XML is parsed.
		adInfo.setFormat(AdFormat.LEGACY_CALLBACK);

		RootElement adroot = new RootElement("adroot");
		Element smartCount = adroot.getChild("event").getChild("smartcount");
		bindSmartCount(adInfo, smartCount);

		return adroot;
	}

	/**
	 * In this tree every URL sits in a child URL element; the format is set to VAST1 on each call.
	 */
	private void bindVast1Ad(final AdInfo adInfo, final Element vast) {
		adInfo.setFormat(AdFormat.VAST1);

		vast.getChild("AdSystem").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(final String body) {
						adInfo.setAdSystem(body);
					}
				});

		Element impression = vast.getChild("Impression");
		impression.getChild("URL").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(final String tmpBody) {
						adInfo.addImpressionUrl(tmpBody.trim());
					}
				});

		Element error = vast.getChild("Error");
		error.getChild("URL").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(final String tmpBody) {
                        // Empty bodies are skipped; others are trimmed.
                        if (tmpBody == null || tmpBody.equals("")) return;
                        adInfo.addErrorUrl(tmpBody.trim());
					}
				});

		Element trackingEvents = vast.getChild("TrackingEvents");
		Element tracking = trackingEvents.getChild("Tracking");
		// The start sets the current event on AdInfo and the URL end then adds a URL, so SAX
		// ordering pairs each URL with the event set just before it; unknown events set null.
		tracking.setStartElementListener(new StartElementListener() {

			@Override
			public void start(final Attributes attributes) {
				// Lowercased so mixed-case names such as "firstQuartile" match.
				String event=attributes.getValue("event").toLowerCase();
				if("start".equals(event)) adInfo.setTrackingEvent(AdInfo.TrackingEvent.Start);	
					
				else if("midpoint".equals(event)) adInfo.setTrackingEvent(AdInfo.TrackingEvent.Midpoint);
				else if("firstquartile".equals(event)) adInfo.setTrackingEvent(AdInfo.TrackingEvent.FirstQ);
				else if("thirdquartile".equals(event)) adInfo.setTrackingEvent(AdInfo.TrackingEvent.ThirdQ);
				else if("complete".equals(event)) adInfo.setTrackingEvent(AdInfo.TrackingEvent.Complete);
				else if("mute".equals(event)) adInfo.setTrackingEvent(AdInfo.TrackingEvent.Mute);
				else if("unmute".equals(event)) adInfo.setTrackingEvent(AdInfo.TrackingEvent.Unmute);
				else if("fullscreen".equals(event)) adInfo.setTrackingEvent(AdInfo.TrackingEvent.Fullscreen);
				else if("pause".equals(event)) adInfo.setTrackingEvent(AdInfo.TrackingEvent.Pause);
				else if("close".equals(event)) adInfo.setTrackingEvent(AdInfo.TrackingEvent.Close);
				else  adInfo.setTrackingEvent(null);
			}

		});

		tracking.getChild("URL").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(final String body) {
						adInfo.addTrackingUrl(body.trim());
					}
				});

		Element video = vast.getChild("Video");
		Element videoClicks = video.getChild("VideoClicks");
		videoClicks.getChild("ClickThrough").getChild("URL")
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(final String body) {
                        if (body == null || body.equals("")) return;
                        adInfo.setClickThroughUrl(body.trim());
					}
				});
		videoClicks.getChild("ClickTracking").getChild("URL")
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(final String body) {
						adInfo.addClickTrackingUrl(body.trim());
					}
				});

	}

	/**
	 * Sets VAST2; the Wrapper's VASTAdTagURI text starts a nested parse into the same AdInfo.
	 */
	private RootElement buildVastRoot(final AdInfo adInfo) {
		RootElement vast = new RootElement("VAST");

		adInfo.setFormat(AdFormat.VAST2);

		Element ad = vast.getChild("Ad");

		Element inLine = ad.getChild("InLine");
		Element wrapper = ad.getChild("Wrapper");

		Element vastAdTagURI = wrapper.getChild("VASTAdTagURI");
		vastAdTagURI.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(final String body) {
				new VastParser(body.trim()).parseInto(adInfo);
			}

		});

		bindVast2Ad(adInfo, inLine);
		bindVast2Ad(adInfo, wrapper);

		return vast;
	}

	/**
	 * Unlike the VAST1 binding, URLs are the text of the elements themselves, and tracking, clicks
	 * and media sit under Creatives/Creative/Linear.
	 */
	private void bindVast2Ad(final AdInfo adInfo, final Element vast) {

		vast.getChild("AdSystem").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(final String body) {
						adInfo.setAdSystem(body);
					}
				});

		Element impression = vast.getChild("Impression");
		impression.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(final String tmpBody) {
				adInfo.addImpressionUrl(tmpBody.trim());
			}
		});

		Element error = vast.getChild("Error");
		error.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(final String tmpBody) {
                        if (tmpBody == null || tmpBody.equals("")) return;

                        adInfo.addErrorUrl(tmpBody.trim());
			}
		});

		Element creatives = vast.getChild("Creatives");
		Element linear = creatives.getChild("Creative").getChild("Linear");
		Element trackingEvents = linear.getChild("TrackingEvents");
		Element tracking = trackingEvents.getChild("Tracking");
		
		
		tracking.setStartElementListener(new StartElementListener() {

			@Override
			public void start(final Attributes attributes) {
				String event=attributes.getValue("event").toLowerCase();
				if("start".equals(event)) adInfo.setTrackingEvent(AdInfo.TrackingEvent.Start);	
					
				else if("midpoint".equals(event)) adInfo.setTrackingEvent(AdInfo.TrackingEvent.Midpoint);
				else if("firstquartile".equals(event)) adInfo.setTrackingEvent(AdInfo.TrackingEvent.FirstQ);
				else if("thirdquartile".equals(event)) adInfo.setTrackingEvent(AdInfo.TrackingEvent.ThirdQ);
				else if("complete".equals(event)) adInfo.setTrackingEvent(AdInfo.TrackingEvent.Complete);
				else if("mute".equals(event)) adInfo.setTrackingEvent(AdInfo.TrackingEvent.Mute);
				else if("unmute".equals(event)) adInfo.setTrackingEvent(AdInfo.TrackingEvent.Unmute);
				else if("fullscreen".equals(event)) adInfo.setTrackingEvent(AdInfo.TrackingEvent.Fullscreen);
				else if("pause".equals(event)) adInfo.setTrackingEvent(AdInfo.TrackingEvent.Pause);
				else if("close".equals(event)) adInfo.setTrackingEvent(AdInfo.TrackingEvent.Close);
				else  adInfo.setTrackingEvent(null);
			}

		});
		
		
		// The event set by the start listener above is still current when this text arrives.
		tracking.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(final String body) {
				adInfo.addTrackingUrl(body.trim());
			}
		});

		Element videoClicks = linear.getChild("VideoClicks");

		videoClicks.getChild("ClickThrough").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(final String tmpBody) {
                        if (tmpBody == null || tmpBody.equals("")) return;
                        adInfo.setClickThroughUrl(tmpBody.trim());
					}
				});
		videoClicks.getChild("ClickTracking").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(final String tmpBody) {
						adInfo.addClickTrackingUrl(tmpBody.trim());
					}
				});

		Element mediaFile = linear.getChild("MediaFiles").getChild(
				"MediaFile");
		mediaFile.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				adInfo.addMediaFile(new MediaFile(null, attributes.getValue("type")));
			}
		});

		// As with VAST1, the URI goes onto the media file at index 0.
		mediaFile.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(final String tmpBody) {
				adInfo.getMediaFiles()
						.get(0)
						.setUri(Uri.parse(tmpBody.trim()));
			}
		});
	}

	/**
	 * The smartcount text is recorded as an impression URL.
	 */
	private void bindSmartCount(final AdInfo adInfo, final Element smartCount) {
		smartCount.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(final String tmpBody) {
				adInfo.addImpressionUrl(tmpBody.trim());
			}
		});
	}

	/**
	 * Returns the live static map itself, so callers can read or change the cookies used by every
	 * parser.
	 */
	public static Map<String, String> getCookieStore() {
		return cookieStore;
	}
	
}
