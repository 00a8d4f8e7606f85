/*
 * EventLoop that turns statuses into shutdowns, wrapping them at most once in a ListeningStatus.
 * Results are dispatched through DispatchTask on the component. deliver then either shuts down
 * with a non-null status or starts the loop, calling onStart with the packet first.
 */
package prirono;

public abstract class ProtocolHandler extends EventLoop {

	public final void enqueueFor(final ShutdownStatus s,
			final String noContentMsg) {
		// The shutdown status is built by StatusFactory from the given status and message, then
		// wrapped through enqueue.
		this.enqueue(StatusFactory.reasonFor(s, noContentMsg));
	}

	public final void attach(final TaskExecutor executor,
			final String noImmediateResultMsg, final AbstractAddress packet) {
		try {
			// If the executor is neither busy nor running, resolve throws. The exception is
			// swallowed, so nothing is scheduled.
			this.schedule(resolve(executor, noImmediateResultMsg), packet);
		} catch (final OperationException e) {
		}
	}

	// Fails with an executor's result once it is finished; null while it is still running
	private static ShutdownReason resolve(final TaskExecutor executor,
			final String noImmediateResultMsg) throws OperationException {
		ShutdownReason status;
		if (executor.isBusy()) {
			status = StatusFactory.reasonFor(executor, noImmediateResultMsg);
		} else {
			// An idle executor that is not running is treated as an error instead of a pending
			// result.
			if (!executor.isRunning()) {
				throw new OperationException();
			}
			status = null;
		}
		return status;
	}

	public final void enqueue(final ShutdownReason status) {
		// Walks the wrapped content. If a ListeningStatus is already inside, the status is used
		// unchanged. Otherwise it is wrapped once.
		Object s = status;
		while (s instanceof Encodable) {
			if (s instanceof ListeningStatus) {
				this.shutdownWithReason(status);
				return;
			}
			s = ((Encodable) s).getContent();
		}
		this.shutdownWithReason(new ListeningStatus(this, status));
	}

	public final void post(final ShutdownReason status) {
		// The null packet means onStart is skipped when this result is handled.
		this.schedule(status, (AbstractAddress) null);
	}

	private void schedule(final ShutdownReason status, final AbstractAddress packet) {
		// Handling goes through the component's scheduleMT rather than running inline on the
		// caller.
		this.component.scheduleMT(new DispatchTask(this, status, packet));
	}

	public final void failWith(final int statusCode,
			final String additionalContext) {
		// Always wraps a new ListeningStatus, without the nesting check that enqueue does.
		this.shutdownWithReason(new ListeningStatus(this, statusCode, additionalContext));
	}

	/**
	 * A null status on a loop that is already running does nothing.
	 */
	private void handleResult(final ShutdownReason s, final AbstractAddress packet) {
		if (s != null) {
			this.shutdownWithReason(s);
		} else if (!this.isRunning()) {
			if (packet != null) {
				this.onStart(packet);
			}
			// onStart runs before ensureRunning, so it happens before any queued tasks drain.
			this.ensureRunning();
		}
	}

	/**
	 * Empty by default; subclasses may override it to act on the first packet.
	 */
	protected void onStart(final AbstractAddress packet) {
	}

	public abstract AbstractAddress newInbound();

	protected ProtocolHandler(final TaskContext owner) {
		super(owner);
	}

	/**
	 * Static entry point that lets same-package code reach the private handleResult.
	 */
	static void deliver(final ProtocolHandler protocolHandler,
			final ShutdownReason s, final AbstractAddress packet) {
		protocolHandler.handleResult(s, packet);
	}
}
