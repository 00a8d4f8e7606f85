/*
 * Logs the call and stores the listener as the StreamPlayer's timeInfoListener, replacing any
 * earlier one. Unlike RequestTimeInfoTask, it makes no request itself.
 */
package prirono.session;

import prirono.osa2.listeners.TimeInfoListener;

public class RequestFrameTimeInfoTask implements Runnable {
	final StreamController owner;
	private final TimeInfoListener listener;

	@Override
	public void run() {
			StreamController.getCore(owner).logMessage("requestTimeInfoOnNewFrame called",15,"stmplw");
			StreamController.getCore(owner).timeInfoListener = listener;
	}

	RequestFrameTimeInfoTask(StreamController __owner, TimeInfoListener __listener) {
		this.owner = __owner;
		this.listener = __listener;
	}
}
