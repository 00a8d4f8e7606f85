/*
 * Queued task that replaces the system core's problem listener with the given one; a null listener
 * is stored as is.
 */
package prirono.session;

import prirono.osa2.listeners.ProblemListener;

public class SetProblemListenerTask implements Runnable {
	final OctoSystem owner;
	private final ProblemListener listener;
	
	SetProblemListenerTask(OctoSystem owner, ProblemListener listener) {
		this.owner = owner;
		this.listener = listener;
	}
	@Override
	public void run() {
		this.owner.core.problemListener = this.listener;
	}
}
