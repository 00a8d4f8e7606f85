package prirono;

import prirono.io.IntCounter;
import prirono.io.OctoBuffer;

/**
 * Pass-through source that adds bytes read to a counter. The -1 and 0 results leave the counter
 * unchanged.
 */
public final class CountingStream implements EventSource {
    private EventSource delegate;
    private IntCounter counter;

    @Override
    public void shutdown(ChildShutdown o) {
        this.delegate.shutdown(o);
    }

    @Override
    public int read(OctoBuffer b) {
        int result = this.delegate.read(b);
        if (result > 0) {
            this.counter.addAndGet(result);
        }
        return result;
    }

    @Override
    public int readBounded(OctoBuffer b, int limit) {
        int result = this.delegate.readBounded(b, limit);
        if (result > 0) {
            this.counter.addAndGet(result);
        }
        return result;
    }

    @Override
    public boolean isOpen() {
        return this.delegate.isOpen();
    }

    public CountingStream(EventSource parent, IntCounter counter2) {
        this.delegate = parent;
        this.counter = counter2;
    }

    @Override
    public boolean isBlocked() {
        return this.delegate.isBlocked();
    }

    @Override
    public int pendingCount() {
        return this.delegate.pendingCount();
    }

    @Override
    public void flush() {
        this.delegate.flush();
    }

    @Override
    public boolean isReady() {
        return this.delegate.isReady();
    }

    @Override
    public boolean offerTask(Runnable task) {
        return this.delegate.offerTask(task);
    }

    @Override
    public void removeListener(Action2 handler) {
        this.delegate.removeListener(handler);
    }

    @Override
    public void addListener(Action2 handler) {
        this.delegate.addListener(handler);
    }

    @Override
    public String getName() {
        return this.delegate.getName();
    }

    @Override
    public boolean isWritable() {
        return this.delegate.isWritable();
    }

    @Override
    public boolean isConnected() {
        return this.delegate.isConnected();
    }

    @Override
    public boolean scheduleTask(Runnable task) {
        return this.delegate.scheduleTask(task);
    }

    @Override
    public Object getAttachment() {
        return this.delegate.getAttachment();
    }

    @Override
    public TaskContext getComponent() {
        return this.delegate.getComponent();
    }
}
