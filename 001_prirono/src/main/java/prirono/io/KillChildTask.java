package prirono.io;

import prirono.EngineLog;
import prirono.platform2.PlatformRegistry;

/** This runnable is called when the child process has not terminated by itself
 * within the wait timeout. It kills the child process and schedules a further
 * wait for its exit.
 */
public class KillChildTask implements Runnable {
    final ChildProcess pi;

    KillChildTask(ChildProcess pi) {
        this.pi = pi;
    }

    @Override
    public void run() {
        // Platform preparation has to happen before destroy is called.
        PlatformRegistry.getPlatform().prepareKill();

        EngineLog.logInfo("We will kill child process " + pi.getProcess() + " because it did not die after a timeout of " + pi.getWaitTimeout(), 138, "pchild");
        
        pi.getProcess().destroy();

        // Schedules the next stage after the kill timeout, as a long in the kill time unit.
        pi.scheduler.scheduleDelayed((long)pi.getKillTimeout(), pi.getKillTimeUnit());
    }
}
