package prirono.session;

/**
 * Passes the playback state of the pull session to its callbacks.
 *
 */
public class NotifyStatusTask implements Runnable {
	final PullStreamSession owner;
	@Override
	public void run() {
		// Passes the playback as it is when the task runs, not when it was scheduled.
		PullStreamSession.getCallbacks(this.owner).onPlayEvent(this.owner.playback);
	}
	NotifyStatusTask(PullStreamSession owner) {
		this.owner = owner;
	}
}
