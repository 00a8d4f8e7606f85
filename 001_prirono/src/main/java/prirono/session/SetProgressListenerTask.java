/*
 * Queued task that assigns the given listener to the system core's progressListener field,
 * replacing whatever was there; a null listener is stored unchanged.
 */
package prirono.session;

import prirono.osa2.listeners.ProgressListener;

/**
 * Sets the progress listener of the system core.
 *
 */
public class SetProgressListenerTask implements Runnable {
	final OctoSystem owner;
	private final ProgressListener listener;
	
	SetProgressListenerTask(OctoSystem owner, ProgressListener listener) {
		this.owner = owner;
		this.listener = listener;
	}
	@Override
	public void run() {
		this.owner.core.progressListener = this.listener;
	}
}
