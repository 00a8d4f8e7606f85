/*
 * Adapts a java.nio SocketChannel to the package's socket interfaces. Reads go through a shared
 * borrowed byte array, and writes can gather a wrapped ring of data. Any I/O failure calls
 * trigger, which marks the socket disconnected and removes its key from a static cache.
 */
package prirono;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.AbstractSelectableChannel;

import prirono.collections.ObjectHashMap;
import prirono.io.InputSource;
import prirono.io.OctoBuffer;
import prirono.platform2.PlatformBase;

public final class NioSocketConnection extends SelectableSocket implements StreamSocket  {

	private SocketChannel channel;
	private boolean connected;
	/**
	 * Cache key for socketCache; trigger removes the entry and resets this to null.
	 */
	private String key = null;

	private static final ObjectHashMap socketCache = new ObjectHashMap();
	/**
	 * Guards socketCache and key, which trigger checks once without the lock and again under it.
	 */
	private static final AbstractFlag lock = AbstractFlag.lockFor("NIOSocketChannel");

	NioSocketConnection(SocketChannel socketChannel, boolean connected) {
		this.connected = connected;
		this.channel   = socketChannel;
	}

	@Override
	AbstractSelectableChannel getChannel() {
		return channel;
	}

	@Override
	public Address getAddress2() {
		// Returns null both when there is no channel and when the socket has no remote peer.
		if (channel == null)
			return null;

		/**
		 * If the socket is not connected, getRemoteSocketAddress() returns null.
		 */
		InetSocketAddress remoteAddress = (InetSocketAddress)channel.socket().getRemoteSocketAddress();

		return (remoteAddress == null) ? null : new Address(remoteAddress.getAddress().getAddress(), remoteAddress.getPort());
	}

	@Override
	public int read(OctoBuffer buffer, final int length /* bytes */) throws IOException {
		// The array is borrowed from a shared pool and returned in finally. A read is capped at
		// its size, so one call may deliver fewer bytes than length.
		final byte[] bufferArray = SocketFactory.sharedLock.acquire();
		try {
			ByteBuffer byteBuffer = ByteBuffer.wrap(bufferArray, 0, (length >= bufferArray.length)? bufferArray.length : length);
			int read;
			try {
				read = channel.read(byteBuffer);
			} catch (IOException e) {
				trigger();
				throw e;
			}
			// End of stream is passed on as -1 without touching the buffer.
			if (read != -1)
				buffer.write(bufferArray, 0, read);
			return read;
		} finally {
			SocketFactory.sharedLock.release(bufferArray);
		}
	}

	@Override
	public boolean isConnected() throws IOException {
		boolean connected;
		try {
			// finishConnect completes a pending non-blocking connect; false means it is still in
			// progress, and connected stays unchanged.
			connected = channel.finishConnect();
			if (connected) {
				this.connected = true;
			}
		} catch (IOException e) {
			final String errMsg = e.getMessage();
			// Exceptions whose message has 'r' at index 11 are rethrown unchanged. All others
			// become an InterruptedIOException, with a null message turned into the text "null".
			if ((errMsg != null) && (errMsg.length() > 11) && (errMsg.charAt(11) == 'r')){
				throw e;
			} else {
				throw new InterruptedIOException("" + e.getMessage());
			}
		}
		return connected;
	}

	@Override
	public boolean bind(Address dest) throws IOException {
		try {
			// Starts a connect to dest; true means it completed immediately, and false leaves it
			// pending until isConnected reports success.
			boolean boundOK = channel.connect(new InetSocketAddress(dest.getInetAddress(), dest.getPort()));
			if (boundOK) {
				connected = true;
			}
			return boundOK;
		} catch (IOException e) {
			trigger();
			throw e;
		}
	}

	@Override
	public int attach(InputSource dataToSend) throws IOException {
		ByteBuffer byteBuffer;
		ByteBuffer byteBuffer2 = null;

		// Wrapped data runs from the read index to the end of the array and then continues from
		// index 0, so both parts are sent in one gathering write.
		if (dataToSend.isWrapped()) {
			byte[] bufferArray = dataToSend.getArray();
			byteBuffer  = ByteBuffer.wrap(bufferArray, dataToSend.getReadIndex(), bufferArray.length - dataToSend.getReadIndex());
			byteBuffer2 = ByteBuffer.wrap(bufferArray, 0,               dataToSend.getWrappedLength());
		} else {
			byte[] bufferArray = dataToSend.getArray();
			byteBuffer = ByteBuffer.wrap(bufferArray, dataToSend.getReadIndex(), dataToSend.getLength());
		}

		int written = 0;
		try {			
				if (byteBuffer2 == null) {
					written = channel.write(byteBuffer);
				} else {
					written = (int) channel.write(new ByteBuffer[] {byteBuffer, byteBuffer2});
				}
				if (written > 0) {
					// Only the bytes the channel accepted are consumed from the source; the rest
					// stay for a later call.
					dataToSend.skipLong(written);
				}
		} catch (IOException e) {
			trigger();
			throw e;
		}
		return written;
	}

	@Override
	public void setActive(boolean on) {
		try {
			// Sets SO_REUSEADDR; a failure is logged rather than thrown.
			channel.socket().setReuseAddress(on);
		} catch (IOException e) {
			EngineLog.log("When setting setReuseAddress: " + e, null, 138, "nio");
		}
	}

	@Override
	public void connectTo(Address address) throws IOException {
		// Binds the local end to address and marks the socket connected.
		channel.socket().bind(AddressUtil.toSocketAddress(address));
		connected = true;
	}

	@Override
	public void trigger() {
		// Runs the superclass's trigger before clearing this class's state.
		super.trigger();
		connected = false;
		if (key != null) {
			synchronized (lock) {
				if (key != null) {
					socketCache.remove(key);
					key = null;
				}
			}
		}
	}

	@Override
	public Address getAddress() {
		Address localAddress = null;
		// No local address is reported until a connect, bind or connectTo has succeeded.
		if (connected) {
			SocketAddress socketAddress = channel.socket().getLocalSocketAddress();
			if (socketAddress != null) {
				localAddress = AddressUtil.fromSocketAddress(socketAddress);
			}
		}
		return localAddress;
	}

	@Override
	public void close() throws IOException {
		// Only the output side is shut down, so data can still be read after close.
		channel.socket().shutdownOutput();
	}
}
