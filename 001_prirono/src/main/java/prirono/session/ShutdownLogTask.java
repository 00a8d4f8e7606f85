package prirono.session;

import prirono.EngineLog;

/**
 * Logs the shutdown and shuts down the logging mechanism.
 *
 */
public class ShutdownLogTask implements Runnable {
	final CloseSystemTask parent;
	@Override
	public void run() {
		// The message is logged before the flush so it is included in it.
		CloseSystemTask.getSystem(this.parent).core.logMessage("Shutting down log.", 15, "oswrap");
		EngineLog.flushLog();
	}
	ShutdownLogTask(CloseSystemTask parent) {
		this.parent = parent;
	}
}
