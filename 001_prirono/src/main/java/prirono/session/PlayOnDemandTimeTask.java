/*
 * Logs the call, then starts play on the controller's core with mode byte 5 and the media time
 * position; only that byte and the log text differ from the live-time task.
 */
package prirono.session;

/**
 * Requests on-demand play from a media time position.
 *
 */
public class PlayOnDemandTimeTask implements Runnable {
	final StreamController owner;
	private final long position;
	@Override
	public void run() {
		StreamController.getCore(this.owner).logMessage("playOndemandMediaTimePosition(" + this.position + ") called", 15, "stmplw");
		StreamController.getCore(this.owner).startPlay((byte) 5, this.position);
	}

	PlayOnDemandTimeTask(StreamController owner, long position) {
		this.owner = owner;
		this.position = position;
	}
}
