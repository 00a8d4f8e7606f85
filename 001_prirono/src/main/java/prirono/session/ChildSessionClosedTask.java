/*
 * Runs when a child session of a StreamSession closes, and decides whether the owner restarts,
 * goes idle or reports a problem. It acts only if the owner is still open and the closed child is
 * the owner's current session. A null problem or a "retry" problem leads to a restart attempt when
 * a session factory exists. Any other problem is passed to the owner's reportProblem.
 */
package prirono.session;

import prirono.problem.InternalProblem;

public class ChildSessionClosedTask implements Runnable{
	final StreamSession owner;
	private final BaseStreamSession childSession;

	@Override
	public void run() {
		owner.logMessage("Child session completed listener: the session closed. ", 15, "stmsup");
		// Once the owner itself is closed, nothing is restarted or reported.
		if (!owner.isClosed()) {
			// Every close seen while the owner is open ends any restart in progress, even when the
			// child is no longer the current session.
			owner.finishRestart();
			// A stale child (one already replaced) must not drive the owner's state, so only the
			// current session is handled.
			if (this.childSession == owner.getCurrentSession()) {
				InternalProblem problem = InternalProblem.fromSource(this.childSession, false);
				owner.logMessage("The current session shut down with " + problem, 15, "stmsup");
				if (owner.context.hasSessionFactory()) {
					// A close without any problem is treated the same as one that asks for a
					// retry.
					if ((problem == null) || (problem.hasItem("retry"))) {
						if (StreamSession.sessionReady(owner)) {
							owner.logMessage("We have a sua connection and the problem was retry, we should try to re-make the session.", 15, "stmsup");
							StreamSession.getController(owner).transitionStatus((byte) -1, (byte) 1);
							// The status transition happens before reinitializeIfDue is called.
							owner.reinitializeIfDue();
						} else {
							owner.logMessage("We have a sua connection and retry problem, but are in a non re-initializable state (perhaps shutdown? " + owner.isClosed() + ") so we go to uninitialized state and do nothing.", 15, "stmsup");
							StreamSession.getController(owner).transitionStatus((byte) -1, (byte) 0);
						}
					} else {
						owner.logMessage("We have a sua connection but the problem was not a retry, so we got to uninitialized state and gives the problem to the user.", 15, "stmsup");
						// The problem goes to the user only after the transition has been made.
						StreamSession.getController(owner).transitionStatus((byte) -1, (byte) 0);
						owner.reportProblem(problem);
					}
				} else {
					owner.logMessage("We don't have a sua connection, so we do nothing.", 15, "stmsup");
				}
			}
		}
	}

	ChildSessionClosedTask(final StreamSession controller, BaseStreamSession session) {
		this.owner = controller;
		this.childSession = session;
	}
}
