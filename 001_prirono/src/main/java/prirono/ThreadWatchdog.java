/*
 * Decides what to do when a watched task seems stuck. After three strikes it either throws to kill
 * the thread, with a trimmed stack trace in the message, or only logs that the task is
 * overburdened.
 */
package prirono;

import prirono.platform.Diagnostics;
import prirono.io.AttributeParser;

public final class ThreadWatchdog
{
    static final ThreadWatchdog INSTANCE = new ThreadWatchdog();

    /**
     * Always resets the task's timeout hint to 10 and returns null. At three or more strikes, a
     * failure dumps all threads and throws. Otherwise it throws only when WatchdogKillsProgram is
     * on, which is the default.
     */
    protected Task checkThread(TaskContext task, String stackTrace, int strikes, boolean failed) {
        applyDefaultTimeout(task);
        if (strikes >= 3) {
            if (failed) {
                EngineLog.logInfo("Watchdog detected an error, so here are all threads:\n" + Diagnostics.dumpAllThreads(), 15, "syncts");
            }
            if (failed || isWatchdogEnabled(task)) {
                throwKilledThread(task, stackTrace);
            }
            else {
                EngineLog.logInfo(task + " seems to be overburdened", 5, "syncts");
            }
        }
        return null;
    }

    protected static void throwKilledThread(final TaskContext task, String stackTrace) {
        if (stackTrace == null) {
            throw new RuntimeException("Watchdog killed a thread, but no stack trace is available.\nLast task was " + task.lastTask);
        }
        // Reduce the stack trace to its first frame line.
        int n = stackTrace.indexOf("\n\tat @+");
        // A frame line starting with "@+" is preferred, and the first ordinary frame is used
        // otherwise. For a trace reading main, then at a.b(C), then at d.e(F), the message keeps
        // only the tab-indented at a.b(C) line.
        if (n < 0) {
            n = stackTrace.indexOf("\n\tat ");
        }
        if (n >= 0) {
            stackTrace = stackTrace.substring(n + 1);
        }
        if (stackTrace.startsWith("\n")) {
            stackTrace = stackTrace.substring(1);
        }
        // 10 is the newline character, and only the text before the first newline is kept.
        int n2 = stackTrace.indexOf(10);
        String substring;
        if (n2 > 0) {
            substring = stackTrace.substring(0, n2);
        }
        else {
            substring = stackTrace;
        }
        throw new RuntimeException("Watchdog killed a thread which was last seen running\n" + task.lastTask + "\n   " + substring + "\n(Deobfuscation file: android-sdk-140708B@v322.map)");
    }

    protected static void applyDefaultTimeout(final TaskContext task) {
        setTimeout(task, 10);
    }

    protected static boolean isWatchdogEnabled(final TaskContext task) {
        // Parses the codec's setting leniently and defaults to true.
        return AttributeParser.getBooleanLenient(task.host.getPacketCodec(), "WatchdogKillsProgram", true);
    }

    protected ThreadWatchdog() {
        super();
    }

    protected static void setTimeout(final TaskContext task, final int timeout) {
        task.stateHint = timeout;
    }
}
