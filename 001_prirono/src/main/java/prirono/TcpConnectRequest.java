package prirono;

/**
 * A request in a {@link TcpConnectLimiter}, including the task to trigger upon start.
 *
 */
public final class TcpConnectRequest {
	private long startTime;
	final TcpConnectLimiter limiter;
	private final Runnable startAction;
	private final Runnable stopAction;
	private ConnectingStream executor;
	private Runnable onStart;

	public void start() {
		// The start runs on the stream's own task queue, not on the caller's thread.
		executor.component.scheduleMT(new ScheduledTimeoutTask(this));
	}

	/**
	 * Create a new request for this limiter.
	 * @param limiter The limiter owning this request.
	 * @param executor The stream whose task queue runs this request's tasks.
	 * @param onStart The task to trigger upon start.
	 */
	TcpConnectRequest(TcpConnectLimiter limiter, ConnectingStream executor, Runnable onStart) {
		this.limiter = limiter;

		this.startAction = new TcpConnectLimiterRelease(this);
		this.stopAction = new ConnectorTimeoutTask(this);

		// The queue is started before any start or stop task is offered to it.
		executor.start();

		this.executor = executor;
		this.onStart = onStart;

		// The listener releases this request from the limiter when the stream signals it.
		executor.offer(startAction);
	}

	static void setStartTime(TcpConnectRequest request, long startTime) {
		request.startTime = startTime;
	}

	static void setOnStart(TcpConnectRequest request, Runnable onStart) {
		request.onStart = onStart;
	}

	static ConnectingStream getExecutor(TcpConnectRequest request) {
		return request.executor;
	}

	public void stop() {
		// Stopping is also queued on the executor, keeping it ordered with start.
		executor.component.scheduleMT(new ConnectTimeoutTask(this));
	}

	static long getStartTime(TcpConnectRequest request) {
		return request.startTime;
	}

	static TcpConnectLimiter getLimiter(TcpConnectRequest request) {
		return request.limiter;
	}

	static Runnable getStopAction(TcpConnectRequest request) {
		return request.stopAction;
	}

	static Runnable getOnStart(TcpConnectRequest request) {
		return request.onStart;
	}
}
