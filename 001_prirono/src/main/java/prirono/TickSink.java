package prirono;

/**
 * A clock that callers can wait on.
 */
public interface TickSink {
    void onTick(long millis);

    long getTime();

    /**
     * Waits on lock for at most millis; waitIndefinitely has no limit.
     */
    boolean waitMillis(AbstractFlag lock, long millis);

    boolean waitIndefinitely(AbstractFlag lock);

    void onSignal();
}
