/*
 * Logs the call and hands the listener to the StreamPlayer's requestTimeInfo, rather than only
 * storing it as RequestFrameTimeInfoTask does.
 */
package prirono.session;

import prirono.osa2.listeners.TimeInfoListener;

public class RequestTimeInfoTask implements Runnable {
	final StreamController owner;
	private final TimeInfoListener listener;

	@Override
	public void run() {
			StreamController.getCore(owner).logMessage("requestTimeInfo called",15,"stmplw");
			StreamController.getCore(owner).requestTimeInfo(listener);
	}

	RequestTimeInfoTask(StreamController __owner, TimeInfoListener __listener) {
		this.owner = __owner;
		this.listener = __listener;
	}
}
