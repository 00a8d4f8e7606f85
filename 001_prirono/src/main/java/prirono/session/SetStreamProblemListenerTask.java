/*
 * Logs the call and replaces the engine's problem listener. Because it reaches the engine through
 * getEngine, it works for any StreamSuperClass.
 */
package prirono.session;

import prirono.osa2.listeners.ProblemListener;

public class SetStreamProblemListenerTask implements Runnable {
	final StreamSuperClass owner;
	private final ProblemListener listener;

	@Override
	public void run() {
			owner.getEngine().logMessage("setProblemListener called",15,"stmsupw" );
			owner.getEngine().problemListener = listener;
	}

	SetStreamProblemListenerTask(StreamSuperClass __owner, ProblemListener __listener) {
		this.owner = __owner;
		this.listener = __listener;
	}
}
