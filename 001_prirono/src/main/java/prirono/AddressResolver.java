/*
 * Replaces an address by looking it up in a mapping, first as a whole address and then by its IP
 * alone. When neither lookup matches, or there is no mapping, the input comes back as it was.
 */
package prirono;

import prirono.collections.ObjectHashMap;

public final class AddressResolver {

	private final ObjectHashMap mapping;

	public Address resolve(final Address addr) {
		if (this.mapping != null) {
			final Address result = (Address) this.mapping.get(addr);
			if (result != null) {
				return result;
			}
			// The IP-only match keeps the caller's port and swaps only the IP.
			final IpAddress ip = (IpAddress) this.mapping.get(addr.getIp());
			if (ip != null) {
				return new Address(ip, addr.getPort());
			}
		}
		return addr;
	}

	public AddressResolver() {
		// With a null mapping, resolve returns its argument unchanged.
		this.mapping = null;
	}
}
