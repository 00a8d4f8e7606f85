/*
 * Logs the call, then starts play on the controller's core with mode byte 6 and the per mille
 * value as stored; this task does not check its range.
 */
package prirono.session;

/**
 * Requests on-demand play from a per mille position.
 *
 */
public class PlayOnDemandPermilTask implements Runnable {
	final StreamController owner;
	private final int permil;
	@Override
	public void run() {
		StreamController.getCore(this.owner).logMessage("playOndemandPermilPosition(" + this.permil + ") called", 15, "stmplw");
		StreamController.getCore(this.owner).startPlay((byte) 6, this.permil);
	}

	PlayOnDemandPermilTask(StreamController owner, int permil) {
		this.owner = owner;
		this.permil = permil;
	}
}
