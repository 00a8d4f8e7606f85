/*
 * Runs a system close on the core: it logs the close, queues the log shutdown task and then the
 * optional caller callback, and finally hands the core a user-stopped problem as a child shutdown
 * result.
 */
package prirono.session;

import prirono.ChildShutdown;

/**
 * Will close this Prirono system object.
 *
 */
public class CloseSystemTask implements Runnable {
	final prirono.session.OctoSystem owner;
	private final Runnable callback;
	
	CloseSystemTask(OctoSystem owner, Runnable callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void run() {
		this.owner.core.logMessage("Closing Prirono system object", 15, "oswrap");
		this.owner.core.offer(new ShutdownLogTask(this));

		if (this.callback != null) {
			this.owner.core.offer(this.callback);
		}

		this.owner.core.onResult(ChildShutdown.wrap(prirono.problem.ProblemFactory.userStopped()));

	}

	/**
	 * Static accessor that ShutdownLogTask uses to reach the core of the system being closed.
	 */
	static OctoSystem getSystem(CloseSystemTask task) {
		return task.owner;
	}
}
