/*
 * Handles a fatal error. On the first error it reports the error and marks the owner as failing
 * with code 40025. If a second error arrives while the owner is still failing, it logs and exits
 * the process with status 0.
 */
package prirono;

public class FatalErrorHandler implements ErrorHandler {

	final TaskContext owner;

	@Override
	public void onError(final Throwable e) {
		OctoTask.current().reportError(e);
		this.owner.immortal = false;
		this.owner.flag = true;
		// The failing flag decides which branch runs, so the first error always takes this branch.
		if (!TaskContext.isFailing(this.owner)) {
			TaskContext.isStoppedWith(this.owner, 40025);
			TaskContext.setFailing(this.owner, true);
		} else {
			EngineLog.logInfo(
					"This is the second RuntimeException; we will exit immediately",
					138, "syncts");
			OctoClock.exit(0);
		}
	}

	FatalErrorHandler(final TaskContext owner) {
		this.owner = owner;
	}
}
