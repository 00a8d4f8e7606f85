package prirono;

import java.nio.charset.StandardCharsets;

import prirono.io.OctoBuffer;

/**
 * Response filter of an HTTP tunnel: a playlist of MPEG-TS segments (an mpegurl response) is read
 * whole and handed on with each tunnel target's address replaced by the tunnel's local end, so the
 * player fetches the segments through the tunnels too.
 */
final class MpegTsRewriter extends LogFilter {
	private final Route[] routes;
	private final OctoBuffer playlist = new OctoBuffer();

	MpegTsRewriter(Route[] routes) {
		this.routes = routes;
	}

	@Override
	public boolean isIgnored(HttpHeaders headers) {
		String type = headers.getHeader(HttpHeaderName.CONTENT_TYPE);
		return type != null && type.toLowerCase().indexOf("mpegurl") >= 0;
	}

	/** The rewritten playlist once the whole body is read; null while more of it is to come. */
	@Override
	public String describe(HttpHeaders headers, EventSource body, SourceListener restart, Runnable serverstart, StreamChannel abort) {
		int count;
		// The body gathers in playlist across calls, until the source gives no more.
		while ((count = body.read(playlist)) > 0) {
		}
		// A count of 0 means more is to come; any negative count is taken as the end of the body.
		if (count == 0)
			return null;
		String text = new String(playlist.getBytes(), StandardCharsets.UTF_8);
		for (int i = 0; i < routes.length; i++)
			text = text.replace("://" + routes[i].getTo(), "://" + routes[i].getFrom());
		// The rewritten text goes on whole, so Transfer-Encoding is removed.
		headers.removeHeader(HttpHeaderName.TRANSFER_ENCODING);
		return text;
	}
}
