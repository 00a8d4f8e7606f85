package prirono.session;

/**
 * Passes the playback state of the pull session to its callbacks.
 *
 */
public class NotifyStatusTask implements Runnable {
	final PullSession2 owner;
	@Override
	public void run() {
		// Passes the playback as it is when the task runs, not when it was scheduled.
		PullSession2.getCallbacks(this.owner).onPlayEvent(this.owner.playback);
	}
	NotifyStatusTask(PullSession2 owner) {
		this.owner = owner;
	}
}
