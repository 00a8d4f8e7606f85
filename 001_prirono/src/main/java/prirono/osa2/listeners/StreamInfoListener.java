package prirono.osa2.listeners;

/**
 * Receives the source and multicast status of a stream.
 */
public interface StreamInfoListener {
	/**
	 * Source and multicast status arrive together, both as strings.
	 */
	void gotStreamInfo(String source, String mcast);
}
