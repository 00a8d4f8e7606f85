package prirono.io;

import prirono.ShutdownCoordinator;
import prirono.TaskContext;

/**
 * Watches a child process. Its exit shuts the operation down. A shutdown from outside first waits
 * for the process to exit by itself, then kills it, and completes after the kill timeout at the latest.
 */
public final class ChildProcess extends ShutdownCoordinator {
    public final TaskContext scheduler;
    private final Process process;
    private final long waitTimeout;
    private final int killTimeout;
    private final Runnable killTask = new KillChildTask(this);
    private final Runnable giveUpTask = new ChildShutdownTask(this);
    /**
     * Stays 0 unless setExitValue is called before complete.
     */
    private int exitValue;
    private boolean exitRecorded, finished;

    public ChildProcess(TaskContext scheduler, Process process, long waitTimeout, int killTimeout) {
        super(scheduler);
        this.scheduler = scheduler;
        this.process = process;
        this.waitTimeout = waitTimeout;
        this.killTimeout = killTimeout;
        // The stop tasks wait until the process has ended or was given up.
        addPreventor(this);
        addStopTask(new WaitChildTask(this));
        // The preventor and stop task are in place before waiting starts, so even an immediate
        // exit finds them.
        Runnables.waitForProcess(process, () -> scheduler.scheduleMT(new ChildExitTask(this)));
    }

    public Process getProcess() {
        return process;
    }

    public long getWaitTimeout() {
        return waitTimeout;
    }

    /** Runs when the process outlived the wait timeout. */
    public Runnable getWaitTimeUnit() {
        return killTask;
    }

    public int getKillTimeout() {
        return killTimeout;
    }

    /** Runs when the process outlived the kill timeout. */
    public Runnable getKillTimeUnit() {
        return giveUpTask;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isExitRecorded() {
        return exitRecorded;
    }

    /** Records the status code that the process's end gives this operation. */
    public void setExitValue(int value) {
        exitValue = value;
        exitRecorded = true;
    }

    /** The process has ended or was given up: shuts down with the recorded exit value and lets the stop tasks run. */
    public void complete() {
        // Later calls do nothing, so both the exit and the give-up path can end here.
        if (finished) return;
        finished = true;
        // When already closed, the earlier status stands; otherwise the exit value, 0 if none was
        // recorded, becomes the code.
        if (!isClosed()) shutdownWithCode(exitValue);
        // Removed last, so the stop tasks run only after the shutdown code is set.
        removePreventor(this);
    }
}
