package prirono;

/**
 * A runnable that is queued on its task queue at most once at a time
 * and only does its work while that queue is open.
 */
public abstract class CancelableRunnable implements Runnable {
    private final TaskQueue scheduler;
    private final int priority;
    private boolean cancelled;
    private boolean scheduled;

    @Override
    public final void run() {
        // Each run must match one schedule; the flag lets it be posted again.
        Assert.check(scheduled, "prirono.syncexec2.util.CancelableRunnable.java(CancelableRunnable.java:161)");
        scheduled = false;

        // Consumes the cancel so the next schedule runs normally.
        if (cancelled) {
            cancelled = false;
            return;
        }

        if (scheduler.isOpen()) {
            execute();
        }
    }

    protected abstract void execute();

    public CancelableRunnable(TaskQueue multiplexer) {
        this(multiplexer, -1);
    }

    public CancelableRunnable(TaskQueue multiplexer, int priority) {
        this.scheduler = multiplexer;
        this.priority = priority;
    }

    /**
     * Posts at most once until the runnable runs; a closed queue ignores it.
     */
    public final void schedule() {
        scheduler.getComponent().checkThread(this);
        if (!scheduler.isClosed()) {
            cancelled = false;
            if (!scheduled) {
                scheduled = true;
                scheduler.getComponent().scheduleAtLevel(priority, this);
            }
        }
    }

}
