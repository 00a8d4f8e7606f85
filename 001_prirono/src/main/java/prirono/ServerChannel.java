/*
 * Listening socket over a ServerSocketChannel. It binds to an address, reports its local address,
 * switches SO_REUSEADDR, and accepts connections wrapped as NioSocketConnection.
 */
package prirono;

import java.io.IOException;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.AbstractSelectableChannel;

public final class ServerChannel extends SelectableSocket implements
		ConnectableSocket {

	ServerSocketChannel channel;

	ServerChannel(final ServerSocketChannel channel) {
		this.channel = channel;
	}

	@Override
	public void connectTo(final Address addr) throws IOException {
		// A null address binds to an ephemeral port on a valid local address, as ServerSocket.bind
		// defines.
		this.channel.socket().bind(
				(addr == null) ? null : AddressUtil.toSocketAddress(addr));
	}

	@Override
	public Address getAddress() {
		return AddressUtil.fromSocketAddress(this.channel.socket()
				.getLocalSocketAddress());
	}

	@Override
	public void setActive(final boolean doit) {
		try {
			// ServerSocket only reliably applies reuse-address when it is set before binding.
			this.channel.socket().setReuseAddress(doit);
		} catch (final IOException e) {
			EngineLog.log("When setting reuseAddress: " + e, null, 138, "nio");
		}
	}

	@Override
	public StreamSocket createSocket() throws IOException {
		// In non-blocking mode accept returns null when no connection is pending.
		final SocketChannel s = this.channel.accept();
		// true marks the connection as accepted, as opposed to the false used by JavaNioFactory.
		return (s == null) ? null : new NioSocketConnection(s, true);
	}

	@Override
	AbstractSelectableChannel getChannel() {
		return this.channel;
	}
}
