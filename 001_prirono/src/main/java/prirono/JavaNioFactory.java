/*
 * SocketFactory backed by java.nio. It opens selectors, listening server channels and client
 * socket channels, and wraps each one in the program's matching socket class.
 */
package prirono;

import java.io.IOException;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

public final class JavaNioFactory extends SocketFactory {

	@Override
	public PositionedSource createStreamChannel(final boolean create)
			throws IOException {
		// The create flag is ignored, and every call opens a new Selector.
		return new NioSelector(this, Selector.open());
	}

	@Override
	public ConnectableSocket createDatagramSocket() throws IOException {
		// The server channel is wrapped as a ServerChannel, which binds and accepts.
		return new ServerChannel(ServerSocketChannel.open());
	}

	@Override
	public StreamSocket createStreamSocket() throws IOException {
		// false marks an outgoing socket, while ServerChannel.createSocket passes true for
		// accepted ones.
		return new NioSocketConnection(SocketChannel.open(), false);
	}

	@Override
	public String toString() {
		return "JavaNIO";
	}
}
