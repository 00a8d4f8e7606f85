package prirono;

import prirono.collections.RingList;

/**
 * A limiter for TCP connect attempts.
 * At most a limited number of requests are active or delayed at any one time;
 * the rest wait until a request is released.
 *
 */
public final class TcpConnectLimiter {

	private final RingList pending;
	private final RingList active;
	private final RingList delayed;
	private final AbstractFlag lock;

	private int limit;

	/**
	 * Every request enters the pending list first. drain decides whether it starts now or waits.
	 */
	public void submit(ConnectingStream stream, Runnable trigger) { 
		TcpConnectRequest request = new TcpConnectRequest(this, stream, trigger);
		synchronized (lock) {
			pending.add(request);
		}

		drain(request);
	}

	/**
	 * Constructor for the
	 * rate limiter for TCP connectors.
	 *
	 * @param connectAtOnce The limit of concurrent connect attempts.
	 */
	public TcpConnectLimiter(int connectAtOnce) {
		pending = new RingList();
		active = new RingList();
		delayed = new RingList();
		lock = AbstractFlag.lockFor("tcpcon");

		this.limit = connectAtOnce;
	}

	/**
	 * Starts pending requests while below the limit, and moves active requests to the delayed list
	 * while more requests are pending than delayed. Logs if <tt>request</tt> could not be started.
	 *
	 * @param request The request just submitted, or <tt>null</tt>.
	 */
	private void drain(TcpConnectRequest request) {
		// Each pass makes at most one start or one stop decision under the lock. The start or stop
		// call itself runs outside the lock, and the loop ends when neither applies.
		while (true) {
			TcpConnectRequest start = null;
			TcpConnectRequest stop = null;

			synchronized (lock) {
				if (!pending.isEmpty()) {
					// Delayed requests count against the limit, so moving an active one to delayed
					// frees no slot.
					if (active.size() + delayed.size() < limit) {
						start = (TcpConnectRequest) pending.pollFirst();
						active.add(start);
					} else {
						// Moves active requests to delayed only while more requests are pending
						// than delayed.
						if (pending.size() - delayed.size() > 0 && !active.isEmpty()) {
							stop = (TcpConnectRequest) active.pollFirst();
							delayed.add(stop);
						}
					}
				}
			}

			if (start != null) {
				// Clearing request marks it started, so the "delays start" message below is
				// skipped.
				if (request == start)
					request = null;
				else
					EngineLog.logInfo("TcpConnectorLimiter starts delayed " + TcpConnectRequest.getExecutor(start), 15, "TCPConLimt");

				start.start();
			} else if (stop != null)
				stop.stop();
			else
				break;
		}

		// Reached only when the submitted request is still waiting after draining.
		if (request != null) {
			EngineLog.logInfo("TcpConnectorLimiter delays start of " + TcpConnectRequest.getExecutor(request), 15, "TCPConLimt");
		}
	}

	static RingList getActive(TcpConnectLimiter limiter) {
		return limiter.active;
	}

	static RingList getDelayed(TcpConnectLimiter limiter) {
		return limiter.delayed;
	}

	static void drainWith(TcpConnectLimiter limiter, TcpConnectRequest request) {
		limiter.drain(request);
	}

	static AbstractFlag getLock(TcpConnectLimiter limiter) {
		return limiter.lock;
	}

	static RingList getPending(TcpConnectLimiter limiter) {
		return limiter.pending;
	}
}
