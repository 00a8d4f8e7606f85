/*
 * Address property that applies to TCP and UDP socket addresses but accepts no value at all.
 */
package prirono;

public class MessageFilter extends AddressProperty {

	@Override
	public boolean isValidValue(final Object value) {
		// Every value is rejected, whatever its type.
		return false;
	}

	@Override
	public boolean appliesTo(final AbstractAddress connection) {
		return connection instanceof TcpSocketAddress
				|| connection instanceof UdpSocketAddress;
	}

	MessageFilter(final String name, final int options) {
		super(name, options);
	}
}
