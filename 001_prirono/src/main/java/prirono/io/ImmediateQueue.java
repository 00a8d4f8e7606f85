package prirono.io;

import prirono.collections.RingList;

/** Runnables posted for immediate execution on a worker thread, in order. */
public final class ImmediateQueue {
    private final RingList tasks;

    /** The flag is passed on to the backing RingList. */
    public ImmediateQueue(boolean assertIfCapacityChanged) {
        this.tasks = new RingList(16, assertIfCapacityChanged);
    }

    public void post(Runnable task) {
        tasks.add(task);
    }

    /** Posts ahead of the runnables posted so far. */
    public void postFirst(Runnable task) {
        // Each postFirst goes ahead of everything queued so far, including earlier postFirst
        // runnables.
        tasks.addFirst(task);
    }

    public boolean isEmpty() {
        return tasks.isEmpty();
    }

    /** Moves all queued runnables, in order, to the end of target. */
    public void drainTo(RingList target) {
        // Order is kept, so the runnables run in the order they were posted.
        target.addAllFrom(tasks);
    }
}
