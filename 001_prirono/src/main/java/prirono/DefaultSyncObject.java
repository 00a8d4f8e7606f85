/*
 * A sync object whose time comes from the connection's clock. waitMillis passes the duration to
 * onTick and returns true, waitIndefinitely calls onSignal and returns false, and neither uses the
 * lock argument.
 */
package prirono;

public final class DefaultSyncObject extends AbstractSignalSink {
    private final AbstractConnection clock;

    public DefaultSyncObject(AbstractConnection clock) {
        this.clock = clock;
    }

    @Override
    public final long getTime() {
        return this.clock.getTimeMillis();
    }

    @Override
    public boolean waitMillis(AbstractFlag lock, long millis) {
        onTick(millis);
        return true;
    }

    @Override
    public String toString() {
        return "Default sync object";
    }

    @Override
    public boolean waitIndefinitely(AbstractFlag lock) {
        onSignal();
        return false;
    }
}
