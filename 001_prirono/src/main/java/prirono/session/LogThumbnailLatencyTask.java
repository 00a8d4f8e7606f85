/*
 * Queued task that only logs, through the controller's core, that a latency thumbnail url cannot
 * be returned without listen info.
 */
package prirono.session;

public class LogThumbnailLatencyTask implements Runnable {
		final StreamController owner;
		@Override
		public void run() {
			StreamController.getCore(this.owner).logMessage("Could not return thumbnail url for latency as we have no listeninfo yet.", 15, "stmplw");
		}
		LogThumbnailLatencyTask(StreamController owner) {
			this.owner = owner;
		}
	}
