package prirono.session;

/**
 * Requests play.
 *
 */
public class RequestPlayTask implements Runnable {
	final StreamController owner;
	@Override
	public void run() {
		StreamController.getSession(this.owner).log("requestPlay() called", 15, "stmplw");
		// Play mode 1 with position zero; the caller cannot choose a position here.
		StreamController.getSession(this.owner).play((byte) 1, 0L);
	}
	RequestPlayTask(StreamController owner) {
		this.owner = owner;
	}
}
