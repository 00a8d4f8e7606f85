package prirono.osa2.listeners;

import prirono.session.Problem;

/**
 * Receives the problems of a system, player or pusher.
 */
public interface ProblemListener {
	/**
	 * StreamPushEngine implements this to restart on every non-normal problem.
	 */
	void gotProblem(Problem problem);
}
