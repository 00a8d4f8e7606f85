package prirono;

/**
 * A child that runs tasks when it finishes: offered tasks run once it is done.
 */
public interface TaskQueue extends ConnectedSocket {
    /**
     * The task runs once the child is done, not at the time of the call.
     */
    boolean offer(Runnable task);

    boolean cancel(Runnable task);

    boolean isBusy();

    TaskContext getComponent();
}
