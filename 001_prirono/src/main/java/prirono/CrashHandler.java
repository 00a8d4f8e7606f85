/*
 * Handles an uncaught throwable from an OctoTask: logs it, and on the first crash only logs a
 * status description for OutOfMemoryError, starts a "shutdownlog" task running the shared shutdown
 * command, waits 30 seconds and exits with code 0.
 */
package prirono;

public final class CrashHandler
{
    private static final prirono.io.AtomicFlag shutdownGuard = new prirono.io
                    .AtomicFlag(false);
    private static final Command shutdownLogSink = new ShutdownHandler();

    public void handleUncaught(OctoTask thread, Throwable reason)
    {
        try
        {
            EngineLog
                    .log(reason,
                                              "In OctoThread default uncaughtException handler",
                                              StatusException.errorCodeOf(reason), "octothread");

            // getAndSet returns the previous value, so later crashes return right after logging,
            // skipping the wait and the exit.
            if (shutdownGuard.getAndSet(true)) // Don't allow crash loops
            {
                return;
            }

            if (reason instanceof OutOfMemoryError)
            {
                EngineLog.logInfo(prirono.platform.Diagnostics.describeStatus(),
                                     0xf, "octothread");
            }

            new OctoTask("shutdownlog", shutdownLogSink)
                    .start();

        }
        catch (Throwable ignorar)
        {
            OctoClock.exit(0);
        }
        // Give the shutdown thread 30 seconds before exiting
        OctoTask.yieldFor(30000);
        OctoClock.exit(0);
    }

}
