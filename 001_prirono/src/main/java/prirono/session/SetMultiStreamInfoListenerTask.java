/*
 * Runnable that logs the call and then assigns the given MultiStreamInfoListener to the
 * multiStreamInfoListener field of the StreamController's core, replacing whatever was stored
 * there before.
 */
package prirono.session;

import prirono.osa2.listeners.MultiStreamInfoListener;

public class SetMultiStreamInfoListenerTask implements Runnable {
	final StreamController owner;
	private final MultiStreamInfoListener listener;

	@Override
	public void run() {
		StreamController.getCore(this.owner).logMessage("setMultiStreamInfoListener called", 15, "stmplw");
		StreamController.getCore(this.owner).multiStreamInfoListener = this.listener;
	}

	SetMultiStreamInfoListenerTask(StreamController streamController, MultiStreamInfoListener l) {
		this.owner = streamController;
		this.listener = l;
	}
}
