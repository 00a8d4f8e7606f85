/*
 * Runs after the child process has exited on its own: records a fallback exit value if none was
 * recorded, logs, destroys the process and completes the owner's shutdown.
 */
package prirono.io;

import prirono.EngineLog;

/** This Runnable is called when the process has died by itself.
 */
public class ChildExitTask implements Runnable {
    final ChildProcess owner;

    ChildExitTask(ChildProcess owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!owner.isExitRecorded())
            owner.setExitValue(40029);

        EngineLog.logInfo("Shutsdown and completes because child process " + owner.getProcess() + " terminated with exit value " + owner.getProcess().exitValue(), 15, "pchild");

        owner.getProcess().destroy();

        // Completion comes last, after the exit value is recorded and the process is destroyed.
        owner.complete();
    }

}
