/*
 * Runnable that logs the call and then assigns the given StreamSignalListener to the
 * streamSignalListener field of the StreamController's core, replacing whatever was stored there
 * before.
 */
package prirono.session;

import prirono.osa2.listeners.StreamSignalListener;

public class SetStreamSignalListenerTask implements Runnable {
	final StreamController owner;
	private final StreamSignalListener listener;

	@Override
	public void run() {
		StreamController.getCore(this.owner).logMessage("setStreamSignalListener called", 15, "stmplw");
		StreamController.getCore(this.owner).streamSignalListener = this.listener;
	}

	SetStreamSignalListenerTask(StreamController streamController, StreamSignalListener l) {
		this.owner = streamController;
		this.listener = l;
	}
}
