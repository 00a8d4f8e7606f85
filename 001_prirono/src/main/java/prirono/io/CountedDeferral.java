package prirono.io;

/** 
 * Defers the call of a target until all acquired operations are complete.
 * Each call to acquire increments a count and returns a runnable which
 * decrements it when run. The target is run when the count reaches zero and
 * this deferral is closed.
 */
public final class CountedDeferral {
    private final Runnable target;
    private boolean closed;
    private int count = 0;

    public CountedDeferral(Runnable target) {
        this.target = target;
    }

    /** Shared task that decrements the count when run. */
    private final Runnable decrementTask = new CountdownTask(this);

    public Runnable acquire() {
        // Nothing here sets closed to true; the target runs from close, or from CountdownTask once
        // closed is set.
        count++;
        return decrementTask;
    }

    /** Closes this deferral; the target runs now if no acquired operations remain. */
    public void close() {
        closed = true;
        if (count == 0) {
            target.run();
        }
    }

    static Runnable getTarget(CountedDeferral owner) {
        return owner.target;
    }

    static int getCount(CountedDeferral owner) {
        return owner.count;
    }

    static void setCount(CountedDeferral owner, int count) {
        owner.count = count;
    }

    static boolean isClosed(CountedDeferral owner) {
        return owner.closed;
    }
}
