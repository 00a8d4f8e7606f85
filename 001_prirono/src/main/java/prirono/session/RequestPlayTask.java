/*
 * Logs the call, then starts play on the controller's core with mode byte 1 and a zero position
 * argument.
 */
package prirono.session;

/**
 * Requests play.
 *
 */
public class RequestPlayTask implements Runnable {
	final StreamController owner;
	@Override
	public void run() {
		StreamController.getCore(this.owner).logMessage("requestPlay() called", 15, "stmplw");
		StreamController.getCore(this.owner).startPlay((byte) 1, 0L);
	}
	RequestPlayTask(StreamController owner) {
		this.owner = owner;
	}
}
