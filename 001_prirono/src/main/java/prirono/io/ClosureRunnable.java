package prirono.io;

import prirono.TaskQueue;

/** Cancels the runnable on the queue when run. */
public class ClosureRunnable implements Runnable {
    private final TaskQueue queue;
    private final Runnable runnable;

    ClosureRunnable(TaskQueue queue, Runnable runnable) {
        this.queue = queue;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        // Only cancels runnable; it does not run it.
        queue.cancel(runnable);
    }
}
