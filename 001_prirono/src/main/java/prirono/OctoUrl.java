/*
 * Immutable-looking URL value made of a scheme, a host, a port and a UrlPath. The scheme is
 * lowercased and interned, and the host is passed through bracketIfIpv6. Equality ignores case for
 * scheme and host, and hashCode lowercases the host so that equal URLs hash alike. Attribute
 * lookups are delegated to the path's query parameters. toString drops the port when it equals the
 * scheme's default.
 */
package prirono;

import prirono.io.CharsetCodec;
import prirono.io.StringUtil;
import prirono.io.NamedSource;
import prirono.xml.XmlAttributed;

public final class OctoUrl implements XmlAttributed {

	private String scheme;
	private String host;
	private int port;
	private final UrlPath path;

	public int getDefaultPort() {
		// == comparison works here because the constructor interns the scheme and string literals
		// are interned. For example, "HTTPS" becomes "https" and gives 443. Any scheme starting
		// with rtmp gives 1935, file and dir give -1, and unknown schemes give 80.
		return scheme == "http" ? 80
				: scheme == "https" ? 443 : scheme.startsWith(
						"rtmp") ? 1935
						: scheme == "rtsp" ? 554
								: scheme == "file"
										|| scheme == "dir" ? -1 : 80;
	}

	@Override
	public int hashCode() {
		// The scheme is already lowercase. Lowercasing the host keeps hashes equal for hosts that
		// equals treats as the same.
		return this.scheme.hashCode()
				+ StringUtil.toLowerCase(this.host).hashCode() + this.port
				+ this.path.hashCode();
	}

	@Override
	public boolean equals(final Object o) {
		boolean result = false;
		if (o instanceof OctoUrl) {
			final OctoUrl other = (OctoUrl) o;
			result = this.port == other.port
					&& this.scheme.equalsIgnoreCase(other.scheme)
					&& this.host.equalsIgnoreCase(other.host)
					&& this.path.equals(other.path);
		}
		return result;
	}

	public OctoUrl(final String scheme, final Address address,
			final UrlPath path) {
		this(scheme, address.ipText(), address.getPort(), path);
	}

	public OctoUrl(final String scheme, final String host, final int port,
			final UrlPath path) {
		// The fields hold empty strings and zero until the arguments are checked.
		this.scheme = "";
		this.host = "";
		this.port = 0;
		if (scheme == null || host == null) {
			// A null scheme or host is passed to Assert.check as a failed condition.
			Assert.check(false, "prirono.net.OctoURL.java(OctoURL.java:46)");
		}
		// Interning makes the == tests in getDefaultPort valid.
		this.scheme = StringUtil.toLowerCase(scheme).intern();
		this.host = HostPort.bracketIfIpv6(host);
		this.port = port;
		this.path = new UrlPath(path);
	}

	public String getHost() {
		return this.host;
	}

	public UrlPath getPath() {
		return this.path;
	}

	public String getHostPort() {
		// For example, http with port 80 gives just the host, while port 8080 gives host:8080.
		return this.port == this.getDefaultPort() ? this.host : this.host + ":"
				+ this.port;
	}

	@Override
	public String getRequiredAttribute(final String key) {
		return this.path.getRequiredAttribute(key);
	}

	@Override
	public boolean hasAttribute(final String key) {
		return this.path.hasAttribute(key);
	}

	@Override
	public String getAttribute(final String key, final String defValue) {
		return this.path.getAttribute(key, defValue);
	}

	@Override
	public NamedSource asNamed(final String key) {
		// Named sources are not supported, so null is always returned.
		return null;
	}

	@Override
	public String toString() {
		String schemeString;
		if (this.scheme.length() == 0) {
			schemeString = "/";
		} else {
			schemeString = this.scheme + "://";
		}
		final String hostport = this.getHostPort();
		final String pathString = this.path.toString();
		return (hostport.length() != 0 || this.getDefaultPort() != -1) ? (pathString
				.length() != 0 && pathString.charAt(0) == '/') ? schemeString
				+ hostport + pathString : schemeString + hostport + "/"
				+ pathString : schemeString + hostport + pathString;
	}

}
