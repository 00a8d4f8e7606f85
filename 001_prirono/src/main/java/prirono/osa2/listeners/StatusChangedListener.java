package prirono.osa2.listeners;

/**
 * Told of each change of a stream status.
 */
public interface StatusChangedListener {
	/**
	 * Each call gives the old and the new status as byte codes.
	 */
	void statusChanged(byte oldStatus, byte newStatus);
}
