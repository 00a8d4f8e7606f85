package prirono.io;

import prirono.EngineLog;

/** This Runnable is called when the child process did not die within the kill
 * timeout. It lets this process complete its shutdown anyway.
 */
public class ChildShutdownTask implements Runnable {
    final ChildProcess pi;

    ChildShutdownTask(ChildProcess pi) {
        this.pi = pi;
    }

    @Override
    public void run() {
        // Runs after the kill timeout, so the shutdown finishes even if the process still lives.
        EngineLog.logInfo("We will complete our shutdown because child process " + pi.getProcess() + " did not seem to die after kill within " + pi.getKillTimeout(), 138, "pchild");
        pi.complete();
    }
}
