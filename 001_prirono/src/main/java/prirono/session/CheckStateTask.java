package prirono.session;

import prirono.problem.InternalProblem;

/**
 * Checks the result of the push handler and either proceeds or reports the failure.
 *
 */
public class CheckStateTask implements Runnable {
	final PushSession owner;
	@Override
	public void run() {
		// Tasks for a closed session are dropped silently.
		if(this.owner.isClosed()) {
			return;
		}

		if(PushSession.getPushHandler(this.owner).isValid()) {
			this.owner.flushPending();
		} else {
			// A failed result that is a InternalProblem is reported. Any other result is dispatched as
			// command 40029 instead.
			if( PushSession.getPushHandler(this.owner).getPayload() instanceof InternalProblem) {
				PushSession.stopWith(this.owner, (InternalProblem) PushSession.getPushHandler(this.owner).getPayload());
			} else {
				PushSession.completeWith(this.owner, 40029, PushSession.getPushHandler(this.owner).getPayload());
			}
		}
	}
	CheckStateTask(PushSession owner) {
		this.owner = owner;
	}
}
