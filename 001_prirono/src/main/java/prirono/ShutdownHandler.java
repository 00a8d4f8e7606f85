/*
 * Command that flushes the engine log, then exits with status zero.
 */
package prirono;

public class ShutdownHandler implements Command {

	ShutdownHandler() {}

	@Override
	public void execute() {
		EngineLog.flushLog();
		OctoClock.exit(0);
	}
}
