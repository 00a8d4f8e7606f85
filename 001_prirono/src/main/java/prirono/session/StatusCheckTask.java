package prirono.session;

/**
 * Checks the result of the pull handler and either continues the pull session or handles the failure.
 */
public class StatusCheckTask implements Runnable {
	final PullSession2 owner;
	@Override
	public void run() {
		// A session closed while this task waited must not be resumed.
		if(this.owner.isClosed()) {
			return;
		}
		
		if(this.owner.pullHandler.isValid()) {
			PullSession2.flushPlayerTypes(this.owner);
			// With a waiter, a reply is delivered and the session waits for auth. Without one,
			// auth is sent before playing starts.
			if(this.owner.openWaiter != null) {
				if(this.owner.pullHandler.hasReply()) {
					PullSession2.setWaitingForAuth(this.owner, true);
					this.owner.openWaiter.accept(this.owner.pullHandler.getAuthId());
				}
			} else {
				PullSession2.sendAuthOptionsFor(this.owner);			

				PullSession2.startPlayingFor(this.owner);
			}
		} else {
			PullSession2.checkChildResult(this.owner, this.owner.pullHandler);
		}
	}
	StatusCheckTask(PullSession2 owner) {
		this.owner = owner;
	}
}
