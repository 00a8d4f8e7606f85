package prirono;

/**
 * Writes what is waiting when its channel can take more.
 */
public interface WriteHandler {
    /**
     * Called when its channel can take more, e.g. after a write returned 0.
     */
    void drain();
}
