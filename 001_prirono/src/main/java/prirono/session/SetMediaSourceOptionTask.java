package prirono.session;

/**
 * Sets an option on the media source url of the push engine.
 *
 */
public class SetMediaSourceOptionTask implements Runnable {
	final StreamPusher pusher;
	private final String name;
	private final String value;
	@Override
	public void run() {
		StreamPusher.engineOf(this.pusher).logMessage("Setting media source url option " + this.name + " to " + this.value, 15, "stmpush");
		// The option is logged before it is set, so the log shows it even if setting it fails.
		StreamPusher.engineOf(this.pusher).setPushAttribute(this.name, this.value);
	}
	SetMediaSourceOptionTask(StreamPusher pusher, String name, String value) {
		this.pusher = pusher;
		this.name = name;
		this.value = value;
	}
}
