package prirono;

/**
 * The {@link Runnable} invoked when the {@link WorkerThread} has completed a main operation
 * and shuts down with its status.
 *
 */
public class MainCompletionRunnable implements Runnable {
	final WorkerThread owner;

	MainCompletionRunnable(WorkerThread owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// Logs only if this call set the status. When a status was already set, nothing is logged.
		if (TaskContext.setStatusIfUnset(WorkerThread.getContext(owner), WorkerThread.getContext(owner).status, "main"))
			Log2.logInfo(WorkerThread.getContext(owner) + " shuts down with status " + WorkerThread.getContext(owner).status.getStatusText() + " because main operation (" + WorkerThread.getContext(owner).status + ") completed with that status", 15, "syncts");
	}
}
