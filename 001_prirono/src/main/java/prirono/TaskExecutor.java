/*
 * Executes runnables and reports whether the executor is running.
 */
package prirono;

public interface TaskExecutor extends ConnectionMarker {
	public void execute(Runnable response );
	public boolean isRunning();
}
