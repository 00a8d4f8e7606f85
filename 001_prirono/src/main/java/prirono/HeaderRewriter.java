package prirono;

/**
 * Request filter of an HTTP tunnel: a request whose Host header names a tunnel's local port goes on
 * with the host and port of that tunnel's target, as the target server expects them.
 */
final class HeaderRewriter extends LogFilter {
	private final Route[] routes;

	HeaderRewriter(Route[] routes) {
		this.routes = routes;
	}

	@Override
	public boolean accepts(HttpHeaders headers) {
		String host = headers.getHeader(HttpHeaderName.HOST);
		if (host != null) {
			// The text after the last colon is the port; a Host without a colon is compared whole.
			String port = host.substring(host.lastIndexOf(':') + 1);
			for (int i = 0; i < routes.length; i++) {
				if (port.equals(String.valueOf(routes[i].getFrom().getPort()))) {
					headers.setHeader(HttpHeaderName.HOST, routes[i].getTo().toString());
					// The first route whose local port matches wins.
					break;
				}
			}
		}
		// Requests always go on, rewritten or not.
		return true;
	}
}
