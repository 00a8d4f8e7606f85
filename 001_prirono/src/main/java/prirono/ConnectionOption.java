package prirono;

import prirono.io.CharBuilder;
import prirono.platform2.Identifiable;

/**
 * A set of options for opening a connection.
 *
 */
public final class ConnectionOption {
	/** The option set printed as "direct". */
	public static final ConnectionOption DIRECT = new ConnectionOption(null);
	
	/** Printed as "/pureTcp". */
	public final boolean pureTcp;
	
	/** Printed as "/http10". */
	public final boolean http10;
	/** Printed as "/http11". */
	public final boolean http11;
	
	/** Printed as "/delay" when not set. */
	public final boolean noDelay;
	
	/** Printed as "/proxytunnel:" followed by the proxy. */
	public final boolean proxyTunnel;
	
	/** Printed as "/httpproxy:" followed by the proxy. */
	public final boolean httpProxy;
	
	/** Authentication, printed as "/auth" when present. */
	public final Identifiable auth;
	
	/** The proxy address. */
	public final Address proxy;
	
	/** The local address, printed as "/local:" when present. */
	public final TcpSocketAddress local;

	/**
	 * Non-null only for a combined set; toString then prints the members and ignores the flag
	 * fields.
	 */
	final ConnectionOption[] options;

	/**
	 * Constructor for the
	 * property list of this connection.
	 *
	 * @param optionsInternal The combined option sets, possibly <tt>null</tt>.
	 */
	ConnectionOption(ConnectionOption[] optionsInternal) {
		this.options = optionsInternal;

		// Every instance built here has the same fixed flags, so all non-combined sets print
		// alike.
		pureTcp = true;

		http10 = true;
		http11 = true;

		noDelay = true;

		proxyTunnel = false;

		httpProxy = false;

		auth = null;
		proxy = null;
		local = null;
	}
	
	/**
	 * Provide a textual representation of this connection property set.
	 *
	 * @return A textual representation of this connection property set.
	 */
	@Override
	public String toString() {
		String result;
		// Compared by identity, so only the shared DIRECT instance prints as "direct", not any
		// equal-looking set.
		if (this == DIRECT)
			result = "direct";
		else {
			CharBuilder sb = new CharBuilder();
			if (options != null) {
				// The first member is prefixed with '[' and the rest with ','. An empty array
				// yields just "]".
				for (ConnectionOption option : options)
					sb.appendCharRaw(sb.isEmpty() ? '[' : ',').appendObject(option);

				result = sb.appendCharRaw(']').toString();
			} else {

				if (pureTcp)
					sb.appendString("/pureTcp");

				if (http10)
					sb.appendString("/http10");

				if (http11)
					sb.appendString("/http11");

				if (!noDelay)
					sb.appendString("/delay");

				if (auth != null)
					sb.appendString("/auth");
		
				if (proxyTunnel)
					sb.appendString("/proxytunnel:" + proxy);

				if (httpProxy)
					sb.appendString("/httpproxy:" + proxy);

				if (local != null)
					sb.appendString("/local:" + local);

				// Drops the leading '/' of the first flag, e.g. "/pureTcp/http10" becomes
				// "pureTcp/http10". With no flags set this prints "noconnection".
				result = sb.length() == 0 ? "noconnection" : sb.toString().substring(1);
			}
		}

		return result;
	}

}
