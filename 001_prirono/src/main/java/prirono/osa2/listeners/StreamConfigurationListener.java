package prirono.osa2.listeners;

/**
 * Receives the user configuration of a stream.
 */
public interface StreamConfigurationListener {
	/**
	 * The whole user configuration arrives as a single string.
	 */
	void gotStreamConfiguration(String config);
}
