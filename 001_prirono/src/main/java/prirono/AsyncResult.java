package prirono;

/**
 * An operation whose outcome arrives later; callbacks run once it is there.
 */
public interface AsyncResult {
    boolean amPerpetual();

    boolean addCallback(Runnable callback);

    boolean removeCallback(Runnable callback);

    boolean hasCallbacks();

    Object getResult();

    String getStatusText();

    int getStatusCode();

    void abort(ChildShutdown result);

    boolean isPending();

    boolean isFinished();
}
