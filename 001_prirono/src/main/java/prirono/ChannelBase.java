package prirono;

/**
 * Base of the handlers whose interest in channel events can change.
 */
public abstract class ChannelBase {
    protected abstract void onInterestChanged(int newInterest);
}
