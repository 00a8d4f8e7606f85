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
		if (TaskContext.startWithReason(WorkerThread.getOwner(owner), WorkerThread.getOwner(owner).host2, "main"))
			EngineLog.logInfo(WorkerThread.getOwner(owner) + " shuts down with status " + WorkerThread.getOwner(owner).host2.getStatusText() + " because main operation (" + WorkerThread.getOwner(owner).host2 + ") completed with that status", 15, "syncts");
	}
}
