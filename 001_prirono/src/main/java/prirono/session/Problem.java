/*
 * Public wrapper over an internal problem: the id checks, the message and the error code are all
 * read from the wrapped object, and "normal" is one id tested through hasItem.
 */
package prirono.session;

/**
 * Wraps an internal Prirono problem.
 */
public final class Problem {
	protected final prirono.problem.InternalProblem problem;

	public Problem(prirono.problem.InternalProblem problem) {
		this.problem = problem;
	}
	
	public boolean hasProblemId(String id) {
		return this.problem.hasItem(id);
	}
	
	public boolean isNormal() {
		return hasProblemId("normal");
	}
	
	public String getMessage() {
		return prirono.problem.ProblemFactory.describe(problem);
	}
	
	public int getErrorCode() {
		return this.problem.errno;
	}
	
	@Override
	public String toString() {
		return problem.toString();
	}
}
