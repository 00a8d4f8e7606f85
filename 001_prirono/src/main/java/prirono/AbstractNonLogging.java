/*
 * Base for actions that also serve as log keepers but record nothing. Tasks passed to runNow run
 * inline at once, getTime reports currentTime, and isDone is always true.
 */
package prirono;

public abstract class AbstractNonLogging implements Action, LogKeeper {

	public final void runNow(Task task) {
		task.run();
	}

	@Override
	public final long getTime() {
		return currentTime();
	}

	@Override
	public final boolean isDone() {
		return true;
	}

	public final void describeNoLog(prirono.io.AbstractTextAppender out) {
		out.appendString("\n"+this+" does not keep logging information");
	}

	@Override
	public abstract long currentTime();

	public static final TimerProvider NULL_LOGGER = new TimerFactory();
}
