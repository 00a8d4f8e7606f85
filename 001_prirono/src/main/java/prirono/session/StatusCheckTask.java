package prirono.session;

/**
 * Checks the result of the pull handler and either continues the pull session or handles the failure.
 */
public class StatusCheckTask implements Runnable {
	final PullStreamSession owner;
	@Override
	public void run() {
		// A session closed while this task waited must not be resumed.
		if(this.owner.isClosed()) {
			return;
		}
		
		if(this.owner.pullHandler.isValid()) {
			PullStreamSession.flushPlayerTypes(this.owner);
			// With a waiter, a reply is delivered and the session waits for auth. Without one,
			// auth is sent before playing starts.
			if(this.owner.openWaiter != null) {
				if(this.owner.pullHandler.hasReply()) {
					PullStreamSession.setWaitingForAuth(this.owner, true);
					this.owner.openWaiter.accept(this.owner.pullHandler.getAuthId());
				}
			} else {
				PullStreamSession.sendAuthOptionsFor(this.owner);			

				PullStreamSession.startPlayingFor(this.owner);
			}
		} else {
			PullStreamSession.checkChildResult(this.owner, this.owner.pullHandler);
		}
	}
	StatusCheckTask(PullStreamSession owner) {
		this.owner = owner;
	}
}
