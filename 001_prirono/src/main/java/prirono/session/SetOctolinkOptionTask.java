package prirono.session;

import prirono.EngineLog;

/**
 * Sets an Octolink option on the push engine.
 *
 */
public class SetOctolinkOptionTask implements Runnable {
	final StreamPusher pusher;
	private final String name;
	private final String value;
	@Override
	public void run() {
		// Logs through EngineLog directly, while the other push tasks log through the engine.
		EngineLog.log("Setting octolink option " + this.name + " to " + this.value, 15, "stmpush");
		StreamPusher.engineOf(this.pusher).addPushAttribute(this.name, this.value);
	}
	SetOctolinkOptionTask(StreamPusher pusher, String name, String value) {
		this.pusher = pusher;
		this.name = name;
		this.value = value;
	}
}
