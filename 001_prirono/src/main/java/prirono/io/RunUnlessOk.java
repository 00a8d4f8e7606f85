/*
 * Wraps a task so that it runs only if the given ShutdownStatus reports itself not valid at the
 * moment of running.
 */
package prirono.io;

import prirono.ShutdownStatus;

public class RunUnlessOk implements Runnable {
    private final ShutdownStatus condition;
    private final Runnable task;

    RunUnlessOk(ShutdownStatus condition, Runnable task) {
        this.condition = condition;
        this.task = task;
    }

    @Override
    public String toString() {
        return "runOnNonOk " + task + " if " + condition;
    }

    @Override
    public void run() {
        if (!condition.isValid())
            task.run();
    }
}
