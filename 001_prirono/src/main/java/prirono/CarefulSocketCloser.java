package prirono;

import prirono.io.OctoBuffer;

/**
 * Closes sockets after reading until end-of-stream, at up to 10000 bytes per read.
 * When end-of-stream is not reached at once, reading goes on in the background
 * and the socket is closed after a timeout.
 */
public final class CarefulSocketCloser {
	private static final ChildShutdown FIN_TIMEOUT_ERROR = new ChildShutdown("CarefulSocketCloser waited in vain for FIN");

	public static void closeWithBuffer(StreamChannel socket, OctoBuffer outgoing) {
		if(socket instanceof ListeningSocket) closeAfterFin((ListeningSocket)socket, outgoing); else {
			socket.flush();
			socket.onFinish();
		}
	}

	public static void closeQuietly(StreamChannel socket) {
		if(socket instanceof ListeningSocket) closeAfterFin((ListeningSocket)socket, new OctoBuffer());
		else socket.onFinish();
	}

	public static void closeAfterFin(ListeningSocket socket, OctoBuffer out) {
		socket.flush();
		// Returns early if shutting down output already closed the socket.
		if(socket.isClosed()) return;
		// If end-of-stream is not yet reached, the socket is force-closed after 180000 ms (3
		// minutes). The timer is cancelled if the socket closes first, and a ChannelDeliverer keeps
		// draining.
		if(!drainUntilFin(socket, out)) {
			final TaskContext ctx = socket.getContext();
			final SocketCloser closer = new SocketCloser(socket);
			ctx.scheduleDelayed(180000L, closer);
			socket.offer(ctx.wrap(closer));
			ctx.forwardTo(socket);
			socket.addListener(new ChannelDeliverer(socket, out));
		}
	}

	private static boolean drainUntilFin(ListeningSocket socket, OctoBuffer out) {
		while(true) {
			out.clear();
			// Each read is limited to 10000 bytes or the buffer capacity, whichever is smaller.
			// The buffer is cleared first, so the data read is discarded.
			final int chunk = Math.min(10000, out.capacity());
			final int r = socket.readBounded(out, chunk);
			// Zero means nothing is readable now. Negative means end-of-stream, and the socket is
			// closed.
			if(r==0) return false;
			if(r<0) {
				socket.onFinish();
				return true;
			}
		}
	}

	/**
	 * Reads all data available now.
	 *
	 * @return whether end-of-stream was reached and the socket closed.
	 */
	static boolean drainOnce(ListeningSocket socket, OctoBuffer out) {
		return drainUntilFin(socket, out);
	}

	static ChildShutdown getFinError() {return FIN_TIMEOUT_ERROR;}
}
