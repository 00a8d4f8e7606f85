package prirono.session;

/**
 * Logs the call and starts the push engine.
 *
 */
public class PusherInitializeTask implements Runnable {
	final StreamPusher pusher;
	@Override
	public void run() {
		StreamPusher.engineOf(this.pusher).logMessage("User called initialize. ", 15, "stmpush");
		// Logged first so the initialize call is recorded even if start throws.
		StreamPusher.engineOf(this.pusher).start();
	}
	PusherInitializeTask(StreamPusher pusher) {
		this.pusher = pusher;
	}
}
