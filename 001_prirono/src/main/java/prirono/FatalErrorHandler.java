package prirono;

public class FatalErrorHandler implements ErrorHandler {

	final TaskContext owner;

	@Override
	public void onError(final Throwable e) {
		OctoThread2.current().reportError(e);
		this.owner.healthy = false;
		this.owner.crashed = true;
		if (!TaskContext.isFailing(this.owner)) {
			TaskContext.stopWithCode(this.owner, 40025);
			TaskContext.setFailing(this.owner, true);
		} else {
			Log2.logInfo(
					"This is the second RuntimeException; we will exit immediately",
					138, "syncts");
			TaskContext.exitImmediately(this.owner);
		}
	}

	FatalErrorHandler(final TaskContext owner) {
		this.owner = owner;
	}
}
