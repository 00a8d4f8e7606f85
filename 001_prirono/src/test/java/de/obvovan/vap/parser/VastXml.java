/*
 * Builds VAST 2.0 ad documents by plain string concatenation, with no XML escaping, so each
 * argument must already be valid where it lands. wrapper's first argument is the VASTAdTagURI a
 * parser follows to a second document, which can be one built by inline.
 */
package de.obvovan.vap.parser;

/**
 * VAST 2 documents for the tests; every URL points at the test's local server.
 */
public final class VastXml {

	/**
	 * Only two URLs vary here: the tag URI to follow and the wrapper's own impression. Ad id,
	 * AdSystem and version are fixed.
	 */
	public static String wrapper(String inlineUrl, String impressionUrl) {
		// Only the wrapper starts with an XML declaration; inline's document begins straight at
		// the VAST element.
		return "<?xml version=\"1.0\"?>\n<VAST version=\"2.0\"><Ad id=\"w\"><Wrapper><AdSystem>Wrapper</AdSystem>"
				+ "<VASTAdTagURI><![CDATA[" + inlineUrl + "]]></VASTAdTagURI>"
				+ "<Impression><![CDATA[" + impressionUrl + "]]></Impression></Wrapper></Ad></VAST>";
	}

	/** An inline ad whose tracking URLs are base + /imp, /start, /firstQuartile, ... */
	public static String inline(String adSystem, String mediaUrl, String base) {
		// Collects the eight tracking events in the order of the array below, each as one Tracking
		// element.
		StringBuilder tracking = new StringBuilder();
		for (String event : new String[] { "start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "pause", "close", "fullscreen" }) {
			tracking.append("<Tracking event=\"").append(event).append("\"><![CDATA[").append(base).append('/').append(event).append("]]></Tracking>");
		}
		// One linear creative of 20 seconds with a single 640x360 MP4 file at mediaUrl; error,
		// click-through and click-tracking URLs follow the same base plus suffix pattern, as
		// /error, /target and /click.
		return "<VAST version=\"2.0\"><Ad id=\"i\"><InLine><AdSystem>" + adSystem + "</AdSystem>"
				+ "<Impression><![CDATA[" + base + "/imp]]></Impression><Error><![CDATA[" + base + "/error]]></Error>"
				+ "<Creatives><Creative><Linear><Duration>00:00:20</Duration><TrackingEvents>" + tracking + "</TrackingEvents>"
				+ "<VideoClicks><ClickThrough><![CDATA[" + base + "/target]]></ClickThrough>"
				+ "<ClickTracking><![CDATA[" + base + "/click]]></ClickTracking></VideoClicks>"
				+ "<MediaFiles><MediaFile type=\"video/mp4\" width=\"640\" height=\"360\"><![CDATA[" + mediaUrl + "]]></MediaFile></MediaFiles>"
				+ "</Linear></Creative></Creatives></InLine></Ad></VAST>";
	}
}
