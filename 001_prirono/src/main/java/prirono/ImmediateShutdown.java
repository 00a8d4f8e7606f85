/*
 * A component whose shutdown runs the runnables held in its own RunnableQueue. doShutdown records
 * the status once and then runs that queue. The helper methods pair a ChildStopper,
 * UnregisterChildRunnable or EssentialShutdown with another TaskQueue, putting one object on that
 * queue and one on this one. The overridden isBusy, offer and cancel let other components reach
 * the queue.
 */
package prirono;

public class ImmediateShutdown extends ComponentBase implements ConnectionMarker {
    private final RunnableQueue queue = new RunnableQueue();

    protected boolean runShutdownTask(TaskQueue issuer) {
        ChildStopper deref = new ChildStopper(this, issuer);
        issuer.cancel(new UnregisterChildRunnable(this, deref));
        return queueRunnable(deref);
    }

    /**
     * The EssentialShutdown is also registered here only when the issuer accepted it and all is
     * true. scheduleShutdown passes true and shutdownWithReason passes false.
     */
    private void scheduleTask(TaskQueue issuer, boolean all, String description) {
        EssentialShutdown sd = new EssentialShutdown(this, issuer, description, null);
        if (issuer.offer(sd) && all) {
            executeRunnable(sd);
        }
    }

    @Override
    protected final boolean doShutdown(int reasonCode, Object cause) {
        boolean result = true;

        // A code that is not a shutdown code is logged and replaced by 40025, so the shutdown
        // still proceeds.
        if (!StatusMessages.isShutdownCode(reasonCode)) {
            EngineLog.logInfo("Not a shutdown status code: " + StatusMessages.describe(reasonCode) + ".", 5, "ImmShutdwn");
            reasonCode = 40025;
        }
        // If the code is already a shutdown code, nothing runs and false is returned.
        if (StatusMessages.isShutdownCode(this.code))
            result = false;
        else {
            Object info = computeStatus(reasonCode, cause);
            // computeStatus may be overridden. If the code is a shutdown code by this point and
            // the queue is drained, this returns true without running the cleanup hook or the
            // queue.
            if (StatusMessages.isShutdownCode(this.code)) {
                if (this.queue.isDrained()) return result;
            } else {
                // Soft-checks that the computed status is OK exactly when the given cause is OK.
                if ((info == StatusCode.OK) != (cause == StatusCode.OK)) {
                    Assert.checkSoft(false, "prirono.syncexec2.shutdown.ImmShutdown.java(ImmShutdown.java:299)");
                }
                setStatus(reasonCode, info);
            }

            onShutdownCleanup();

            this.queue.run();
            cleanup();
        }
        return result;
    }

    protected final void shutdownWithReason(TaskQueue issuer, String forgetBy) {
        shutdownTask(issuer);
        scheduleTask(issuer, false, forgetBy);
    }

    protected final void shutdownNow(TaskQueue issuer) {
        EssentialShutdown sd = new EssentialShutdown(this, issuer, null, null);
        issuer.cancel(sd);

        queueRunnable(sd);
    }

    protected final void finishShutdown(TaskQueue issuer) {
        runShutdownTask(issuer);

        issuer.cancel(new EssentialShutdown(this, issuer, "\ueecc", null));
    }

    protected void onBeforeShutdown() {
    }

    /**
     * Replaces the code only with a running code and only while the component is open; the
     * previous code is returned in every case.
     */
    protected int swapStatus(int newStatus) {
        int old;
        if (!StatusMessages.isRunningCode(newStatus)) {
            EngineLog.logInfo("Not a running status " + StatusMessages.describe(newStatus), 5, "ImmShutdwn");
            old = this.code;
        } else if (isOpen()) {
            old = this.code;
            this.code = newStatus;
        } else {
            old = this.code;
        }
        return old;
    }

    protected boolean shutdownFor(ConnectionMarker marker) {
        return shutdownTask((TaskQueue) marker);
    }

    /**
     * A busy issuer makes this return true without doing anything. Otherwise the unregister
     * runnable goes to the issuer and the ChildStopper goes into this component's queue.
     */
    protected boolean shutdownTask(TaskQueue issuer) {
        boolean result;
        if (issuer.isBusy()) {
            result = true;
        } else {
            ChildStopper deref = new ChildStopper(this, issuer);
            issuer.offer(new UnregisterChildRunnable(this, deref));
            result = executeRunnable(deref);
        }
        return result;
    }

    protected void onShutdownCleanup() {
    }

    /**
     * Delegates to queue.unregister, the same call that cancel makes.
     */
    protected final boolean queueRunnable(Runnable runnable) {
        return this.queue.unregister(runnable);
    }

    protected boolean executeRunnable(Runnable runnable) {
        return this.queue.register(runnable);
    }

    protected Object computeStatus(int code, Object status) {
        return status;
    }

    public ImmediateShutdown(TaskContext context) {
        super(context);
        // Every instance begins with a HeartbeatTask queued, so the queue is never empty at
        // construction.
        this.queue.register(new HeartbeatTask(this));
    }

    @Override
    public final boolean isBusy() {
        return queue.isDrained();
    }

    protected void shutdownLater(ConnectionMarker marker) {
        shutdownWithReason(marker, "\ueecc");
    }

    protected void scheduleShutdown(TaskQueue issuer) {
        scheduleTask(issuer, true, "\ueecc");
    }

    @Override
    public final boolean offer(Runnable runnable) {
        return this.queue.registerOnce(runnable);
    }

    @Override
    public final boolean cancel(Runnable runnable) {
        return this.queue.unregister(runnable);
    }

    protected final void cleanup() {
    }
}
