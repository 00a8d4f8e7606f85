/*
 * Wraps another event source and forwards every call to it unchanged. The two read methods are the
 * only exception: each positive byte count they return is also added to an IntCounter, so the
 * counter totals the bytes that have passed through this wrapper.
 */
package prirono;

import prirono.io.IntCounter;
import prirono.io.OctoBuffer;

public final class CountingStream implements EventSource {
    private EventSource delegate;
    /**
     * Receives an addAndGet for every positive read result. Nothing here resets it, so it keeps a
     * running total for as long as the caller keeps it.
     */
    private IntCounter counter;

    @Override
    public void onResult(ChildShutdown o) {
        this.delegate.onResult(o);
    }

    @Override
    public int read(OctoBuffer b) {
        int result = this.delegate.read(b);
        // Only bytes actually moved are counted. Results of 0 (nothing available) and -1 (no more
        // data from the source) add nothing, so reads returning 512, 0 and -1 raise the counter by
        // 512.
        if (result > 0) {
            this.counter.addAndGet(result);
        }
        return result;
    }

    @Override
    public int readBounded(OctoBuffer b, int limit) {
        int result = this.delegate.readBounded(b, limit);
        // Same rule as read: limit only caps the delegate's read, and the counter grows by what
        // was returned, never by the limit.
        if (result > 0) {
            this.counter.addAndGet(result);
        }
        return result;
    }

    @Override
    public boolean isOpen() {
        return this.delegate.isOpen();
    }

    /**
     * The counter is held by reference, so several wrappers built with the same IntCounter add
     * into one shared total.
     */
    public CountingStream(EventSource parent, IntCounter counter2) {
        this.delegate = parent;
        this.counter = counter2;
    }

    @Override
    public boolean isClosed() {
        return this.delegate.isClosed();
    }

    @Override
    public int getId() {
        return this.delegate.getId();
    }

    @Override
    public void onFinish() {
        this.delegate.onFinish();
    }

    @Override
    public boolean isValid() {
        return this.delegate.isValid();
    }

    @Override
    public boolean offer(Runnable task) {
        // Tasks and listeners are registered on the delegate itself, so their callbacks refer to
        // the wrapped source and not to this wrapper.
        return this.delegate.offer(task);
    }

    @Override
    public void removeListener(SourceListener handler) {
        this.delegate.removeListener(handler);
    }

    @Override
    public void addListener(SourceListener handler) {
        this.delegate.addListener(handler);
    }

    @Override
    public String getStatusText() {
        return this.delegate.getStatusText();
    }

    @Override
    public boolean isBusy() {
        return this.delegate.isBusy();
    }

    @Override
    public boolean isConnected() {
        return this.delegate.isConnected();
    }

    @Override
    public boolean cancel(Runnable task) {
        return this.delegate.cancel(task);
    }

    @Override
    public Object getPayload() {
        return this.delegate.getPayload();
    }

    @Override
    public TaskContext getComponent() {
        return this.delegate.getComponent();
    }
}
