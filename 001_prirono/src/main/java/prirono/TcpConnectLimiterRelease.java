package prirono;

/**
 * A command run as listener of the executor of a {@link TcpConnectRequest}.
 * It releases the request from the {@link TcpConnectLimiter}, allowing others to start.
 *
 */
public class TcpConnectLimiterRelease implements Runnable {
	final TcpConnectRequest owner;

	@Override
	public void run() {
		TcpConnectLimiter limiter = TcpConnectRequest.getLimiter(owner);

		synchronized (TcpConnectLimiter.getLock(limiter)) {
			// The XOR checks the request was removed from an odd number of lists. It is meant to
			// be exactly one, and the check also fails if it was in none.
			if (!(TcpConnectLimiter.getActive(limiter).removeObject(owner) ^ TcpConnectLimiter.getPending(limiter).removeObject(owner) ^ TcpConnectLimiter.getDelayed(limiter).removeObject(owner)))
				Assert.checkSoft(false, "prirono.socket3.stream.tcp.TCPConnectLimiter.java(TCPConnectLimiter.java:128)");
		}

		// remove the timeout task
		TcpConnectRequest.getExecutor(owner).context.component.cancel(TcpConnectRequest.getStopAction(owner));

		// Releasing frees a slot, so draining may start a waiting request.
		TcpConnectLimiter.drainWith(TcpConnectRequest.getLimiter(owner), null);
	}

	TcpConnectLimiterRelease(TcpConnectRequest owner) {
		this.owner = owner;
	}
}
