/*
 * Replaces the progress listener of the stream's engine, reached through getEngine. Unlike the
 * problem listener task, it logs nothing.
 */
package prirono.session;

import prirono.osa2.listeners.ProgressListener;

public class SetStreamProgressListenerTask implements Runnable {
	final StreamSuperClass owner;
	private final ProgressListener listener;

	SetStreamProgressListenerTask(StreamSuperClass __owner,
			ProgressListener __listener) {
		this.owner = __owner;
		this.listener = __listener;
	}

	@Override
	public void run() {
		// set our ProgressListener
		owner.getEngine().progressListener = listener;
	}
}
