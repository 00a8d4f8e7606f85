package prirono;

/**
 * The {@link Runnable} invoked when the {@link SyncTask} has completed a main operation
 * and shuts down with its status.
 *
 */
public class MainCompletionRunnable implements Runnable {
	final SyncTask owner;

	MainCompletionRunnable(SyncTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// Logs only if this call set the status. When a status was already set, nothing is logged.
		if (TaskContext.setStatusIfUnset(SyncTask.getContext(owner), SyncTask.getContext(owner).status, "main"))
			Log2.logInfo(SyncTask.getContext(owner) + " shuts down with status " + SyncTask.getContext(owner).status.getStatusText() + " because main operation (" + SyncTask.getContext(owner).status + ") completed with that status", 15, "syncts");
	}
}
