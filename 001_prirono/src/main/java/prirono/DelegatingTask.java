/*
 * Wraps a Runnable so that running the wrapper passes the wrapped task to the owning TaskContext's
 * cancel method.
 */
package prirono;

public class DelegatingTask implements Runnable {
    private final Runnable task;
    final TaskContext owner;

    @Override
    public void run() {
        // Passes the stored task, not this wrapper, to cancel.
        this.owner.cancel(this.task);
    }

    DelegatingTask(TaskContext owner, Runnable task) {
        this.owner = owner;
        this.task = task;
    }
}
