package prirono.session;

/**
 * Logs that no octotime thumbnail url can be returned yet.
 *
 */
public class LogThumbnailOctotimeTask implements Runnable {
	final StreamController owner;
	@Override
	public void run() {
		// Only logs; the caller gets no thumbnail url from this task.
		StreamController.getCore(this.owner).logMessage("Could not return thumbnail url for octotime as we have no listeninfo yet.", 15, "stmplw");
	}
	LogThumbnailOctotimeTask(StreamController owner) {
		this.owner = owner;
	}
}
