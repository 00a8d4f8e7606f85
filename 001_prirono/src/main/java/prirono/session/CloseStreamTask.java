/*
 * Handles a user close of a stream player or pusher on its engine: it logs the request, offers the
 * optional callback to the engine, and then reports a user-stopped shutdown result to that engine.
 */
package prirono.session;

import prirono.ChildShutdown;
import prirono.problem.ProblemFactory;

public class CloseStreamTask implements Runnable {
	final StreamSuperClass owner;
	private final Runnable callback;

	@Override
	public void run() {
		owner.getEngine().logMessage("User called close on StreamPlayer/Pusher. (internal id count "
				+ owner.getEngine().instanceId +") ",15,"stmsupw");
		if (callback != null) {
			owner.getEngine().offer(callback);
		}
		owner.getEngine().onResult(ChildShutdown.wrap(ProblemFactory.userStopped()));
	}

	CloseStreamTask(StreamSuperClass __owner, Runnable __callback) {
		this.owner = __owner;
		this.callback = __callback;
	}
}
