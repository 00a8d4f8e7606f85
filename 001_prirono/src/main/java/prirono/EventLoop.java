/*
 * Executor that queues runnables until the loop is started. Status code 10005 means not started.
 * ensureRunning switches the status to 10000, and swapStatus drains the queue once on that
 * transition.
 */
package prirono;

public class EventLoop extends ImmediateShutdown implements TaskExecutor {

	private final RunnableQueue taskQueue = new RunnableQueue();

	@Override
	public final void execute(final Runnable r) {
		// Checks the thread through the component before the task is queued.
		this.component.checkThread(this);
		this.taskQueue.register(r);
	}

	@Override
	protected final int swapStatus(final int newStatus) {
		final boolean wasRunning = this.isRunning();
		final int oldStatus = super.swapStatus(newStatus);
		// The queue runs only on the move from not running to running, not on every status swap.
		if (!wasRunning && this.isRunning()) {
			this.taskQueue.run();
		}
		return oldStatus;
	}

	public EventLoop(final TaskContext owner) {
		super(owner);
		this.executeRunnable(this.taskQueue);
		// 10005 marks a loop that has not been started yet
		this.code = 10005;
	}

	public final void ensureRunning() {
		if (this.code == 10005) {
			// Does nothing when the loop has already left 10005.
			this.swapStatus(10000);
		}
	}

	@Override
	public final boolean isRunning() {
		return this.code != 10005;
	}
}
