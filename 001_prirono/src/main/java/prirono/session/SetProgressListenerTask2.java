package prirono.session;

import prirono.osa2.listeners.ProgressListener;

/**
 * Replaces any earlier progress listener on the engine. It runs on the engine's task queue.
 */
public class SetProgressListenerTask2 implements Runnable {
	final StreamSuperClass owner;
	private final ProgressListener listener;

	SetProgressListenerTask2(StreamSuperClass __owner,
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
