package prirono;

/**
 * Told when the state of a channel changes.
 */
public interface ChangeListener {
    /**
     * Called by ChannelOperation's ready handler, in place of proceed(), while the operation runs.
     */
    void onStateChanged();
}
