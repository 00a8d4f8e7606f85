/*
 * Deferred step that passes a child's shutdown to the owner's host2. If host2 is gone, it shuts
 * the owner down instead.
 */
package prirono;

public class MainResultTask implements Runnable {

	final TaskContext owner;
	private final ChildShutdown pending;

	@Override
	public void run() {
		// When host2 is null the result is logged and the owner is shut down with the pending
		// value itself.
		if (this.owner.host2 == null) {
			EngineLog.logInfo("Main disapeared from " + this.owner, 5, "syncts");
			// The cast needs pending to be a ShutdownReason at runtime, otherwise it throws
			// ClassCastException.
			TaskContext.shutdownWith(this.owner, (ShutdownReason) this.pending);
		} else {
			this.owner.host2.onResult(this.pending.withContext(this.owner));
		}
	}

	MainResultTask(final TaskContext owner, final ChildShutdown pending) {
		this.owner = owner;
		this.pending = pending;
	}
}
