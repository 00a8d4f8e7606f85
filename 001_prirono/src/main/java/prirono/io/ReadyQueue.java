package prirono.io;

import prirono.ChildShutdown;
import prirono.TaskContext;
import prirono.TaskQueue;
import prirono.collections.RingList;

/**
 * A child of its selector, flushed after each selection round. As a TaskQueue, the tasks offered to
 * it (its parent's shutdown event) run once it is done: once told to shut down, it runs them and
 * offered tasks run at once.
 */
public final class ReadyQueue implements TaskQueue {
    /**
     * Holds the tasks offered before close. Flush swaps in a fresh list, so this list is never run
     * twice.
     */
    private RingList ready = new RingList(4);
    private boolean closed;

    /** Runs the offered tasks, in order, once the queue is closed. */
    public void flush() {
        // Before close, tasks only pile up, and flushing an open queue runs nothing.
        if (!closed)
            return;
        // The list is swapped out before any task runs. The queue then reads empty during the run,
        // and a cancel made then no longer reaches the due tasks.
        final RingList due = ready;
        ready = new RingList(4);
        while (!due.isEmpty())
            ((Runnable) due.pollFirst()).run();
    }

    @Override
    public boolean offer(Runnable task) {
        // After close a task runs inside this call, and false reports that it was not queued.
        if (closed) {
            task.run();
            return false;
        }
        ready.add(task);
        return true;
    }

    @Override
    public boolean cancel(Runnable task) {
        return ready.removeObject(task);
    }

    @Override
    public boolean isBusy() {
        return closed;
    }

    @Override
    public TaskContext getComponent() {
        return null;
    }

    @Override
    public void onResult(ChildShutdown result) {
        // Closed must be set before flush, or flush would return without running anything.
        closed = true;
        flush();
    }

    @Override
    public void onFinish() {
        // Finishing is handled as a STOP result.
        onResult(ChildShutdown.STOP);
    }

    @Override
    public int getId() {
        // 40001 is the OK shutdown code, 10000 the running state.
        return closed ? 40001 : 10000;
    }

    @Override
    public Object getPayload() {
        return null;
    }

    @Override
    public String getStatusText() {
        return closed ? "ready queue closed" : "ready queue";
    }

    @Override
    public boolean isValid() {
        return closed;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public boolean isOpen() {
        return !closed;
    }
}
