/*
 * Logs the call, then starts play on the controller's core with mode byte 3 and the given time;
 * the sibling play tasks pass 1, 5 and 6.
 */
package prirono.session;

/**
 * Requests live play from a time position.
 */
public class PlayLiveTimeTask implements Runnable {
	final StreamController owner;
	private final long time;

	@Override
	public void run() {
		StreamController.getCore(this.owner).logMessage("playLiveTimePosition(" + this.time + ") called", 15, "stmplw");
		StreamController.getCore(this.owner).startPlay((byte) 3, this.time);
	}
	PlayLiveTimeTask(StreamController owner, long time) {
		this.owner = owner;
		this.time = time;
	}
}
