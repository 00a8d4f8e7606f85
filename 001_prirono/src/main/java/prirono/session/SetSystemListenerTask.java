/*
 * Queued task that assigns the given listener to the system core's systemListener field, replacing
 * the earlier one; a null listener is stored unchanged.
 */
package prirono.session;

import prirono.osa2.listeners.PrironoSystemListener;

/**
 * Sets the system listener of the system core.
 *
 */
public class SetSystemListenerTask implements Runnable {
	final OctoSystem owner;
	private final PrironoSystemListener listener;
	
	SetSystemListenerTask(OctoSystem owner, PrironoSystemListener listener) {
		this.owner = owner;
		this.listener = listener;
	}
	@Override
	public void run() {
		this.owner.core.systemListener = this.listener;
	}
}
