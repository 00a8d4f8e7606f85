package prirono;

/**
 * Receives a ChildShutdown.
 */
public interface EventListener {

	/**
	 * Receives the shutdown.
	 */
	void onEvent(ChildShutdown shutdown);

}
