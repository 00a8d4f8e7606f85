package prirono.session;

/**
 * Requests an abort of the current play request.
 *
 */
public class RequestAbortTask implements Runnable {
	final StreamController owner;
	@Override
	public void run() {
		StreamController.getCore(this.owner).logMessage("requestPlayAbort called", 15, "stmplw");
		// Logged first so the abort request appears even if abortPlay fails.
		StreamController.getCore(this.owner).abortPlay();
	}
	RequestAbortTask(StreamController owner) {
		this.owner = owner;
	}
}
