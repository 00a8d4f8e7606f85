package prirono.io;

import prirono.EngineLog;

/** Unless the child process has already finished, schedules a wait for it to
 * terminate by itself. */
public class WaitChildTask implements Runnable {
    final ChildProcess pi;

    WaitChildTask(ChildProcess pi) {
        this.pi = pi;
    }

    @Override
    public void run() {
        // If the child has already finished, nothing is scheduled and the chain stops here.
        if (!pi.isFinished()) {
            EngineLog.logInfo("We will wait for " + pi.getWaitTimeout() + " ms for child process " + pi.getProcess() + " to terminate by itself", 15, "pchild");

            pi.scheduler.scheduleDelayed(pi.getWaitTimeout(), pi.getWaitTimeUnit());
        }
    }
}
