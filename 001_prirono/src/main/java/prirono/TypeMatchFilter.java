/*
 * Address property that applies only to TCP socket addresses.
 */
package prirono;

public class TypeMatchFilter extends AddressProperty {

	@Override
	public boolean appliesTo(final AbstractAddress connection) {
		return connection instanceof TcpSocketAddress;
	}

	TypeMatchFilter(final String name, final int options) {
		super(name, options);
	}
}
