/*
 * Logs a playLatency call, then passes the byte 2 and the requested latency to startPlay on the
 * controller's StreamPlayer.
 */
package prirono.session;

public class PlayLatencyTask implements Runnable {
	final StreamController owner;
	private final long latency;

	@Override
	public void run() {
 			StreamController.getCore(owner).logMessage("playLatency(" + latency + ") called", 15,"stmplw");
			StreamController.getCore(owner).startPlay((byte) 2, latency);
	}

	PlayLatencyTask(StreamController __owner, long __latency) {
		this.owner = __owner;
		this.latency = __latency;
	}
	
}
