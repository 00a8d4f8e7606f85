/*
 * Converts between the program's Address and java.net socket addresses, carrying the IP and the
 * port across in both directions.
 */
package prirono;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

public final class AddressUtil {

	public static SocketAddress toSocketAddress(final Address address) {
		return new InetSocketAddress(address.getInetAddress(), address.getPort());
	}

	public static Address fromSocketAddress(final SocketAddress a) {
		// Any SocketAddress that is not an InetSocketAddress throws ClassCastException here.
		final InetSocketAddress isa = (InetSocketAddress) a;
		return new Address(isa.getAddress(), isa.getPort());
	}
}
