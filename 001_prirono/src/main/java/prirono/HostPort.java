package prirono;

import prirono.io.AbstractTextAppender;
import prirono.io.AttributeParser;
import prirono.io.CodecException;
import prirono.io.TextAppendable;

/**
 * A pair of host and port.
 *
 * <P>
 * Printing and parsing use the same form, so a printed value can be parsed again:
 * the port follows the last colon, unless the string starts with "[" (IPv6), in
 * which case a colon is required right after the closing "]".
 * </P>
 */
public final class HostPort implements TextAppendable
{
	/**
	 * host, in brackets if it is an IPv6 address
	 */
	private final String host;
	private final int    port;
	/**
	 * Parses a string such as "hostname.com:42178", "hostname.com",
	 * "[XX:XX:XX:XX:XX:XX:XX::XX:XX]" or "[XX:XX:XX:XX:XX:XX:XX::XX:XX]:42100".
	 *
	 * @param defaultPort port used when hostPort has none; must not be negative then
	 * @param hostPort the string to parse
	 */
	public HostPort(int defaultPort, String hostPort)
		throws CodecException
	{
		int portIndex; // position of the colon before the port
		// A bracketed host keeps its brackets, so toString gives back a form that parses again.
		if (hostPort.startsWith("["))
		{
			portIndex = hostPort.indexOf(']');
			if (portIndex >= 0) // found a matching ]
			{
				// "[::1]" with nothing after ] has no port and falls back to the default.
				if (portIndex != hostPort.length() - 1) // something follows ] ...
				{
					if (hostPort.charAt(portIndex + 1) == ':')
					{
						portIndex += 1;
					}
					else
					{ // ...and isn't : (error)
						throw new CodecException("Must have : after ] in hostnamePort: " + hostPort);
					}
				}
				else
				{
					portIndex = -1;
				}
			}
			else
			{ // didn't find matching ] (error)
				throw new CodecException("No matching ] found in hostnamePort: " + hostPort);
			}
		}
		else
		{ // the last colon separates the port
			portIndex = hostPort.lastIndexOf(':');
			// More than one colon without brackets is rejected, for example "a:b:80".
			if (portIndex > 0 && portIndex != hostPort.indexOf(':'))
			{ // error special case: contains more than one :
				throw new CodecException("Hostname without [] must not contain ':': " + hostPort);
			}
		}
		// Also reached for an unbracketed string with no colon, for example "host" with default 80
		// gives port 80.
		if (portIndex < 0)
		{
			// no port in hostPort
			if (defaultPort < 0) // no default either (error)
				throw new CodecException("No colon found hostnamePort: " + hostPort);
			host = hostPort;
			port = defaultPort;
		}
		else
		{
			port = AttributeParser.parseInt(hostPort.substring(portIndex + 1));
			// Ports outside 0 to 65535 are rejected: 70000 cast to char is 4464, which differs.
			if (port != (char) port) // bad port
				throw new CodecException("Port " + port + " does not fit in 16 bits");
			// Everything before the separating colon is the host, for example "[::1]:80" gives
			// "[::1]" and 80.
			host = hostPort.substring(0, portIndex);
		}
	}
	public HostPort(String hostPort)
		throws CodecException
	{
		this(-1, hostPort);
	}
	public HostPort(String host, int port)
	{
		this.host = bracketIfIpv6(host);
		this.port = port;
	}
	public static String bracketIfIpv6(String host)
	{
		// A bare IPv6 address such as "::1" becomes "[::1]", so printing then parsing splits it
		// right.
		if (!host.startsWith("[") && host.indexOf(':') >= 0)
		{
			return "[" + host + "]";
		}
		return host;
	}
	@Override
	public String toString()
	{
		return host + ":" + port;
	}
	public String getHost()
	{
		return host;
	}
	public int getPort()
	{
		return port;
	}
	@Override
	public boolean equals(Object other)
	{
		if (! (other instanceof HostPort))
			return false;
		return host.equals(((HostPort) other).host) && port == ((HostPort) other).port;
	}
	@Override
	public int hashCode()
	{
		// Matches equals: equal host and port give equal sums.
		return host.hashCode() + port;
	}
	@Override
	public AbstractTextAppender appendTo(AbstractTextAppender sb)
	{
		return sb.appendString(host).appendChar(':').appendInt(port);
	}
}
