package prirono.osa2.listeners;

/**
 * Told when the system has connected to the client.
 */
public interface PrironoSystemListener {
	/**
	 * Called after the connection to the client is made, with its authId.
	 */
	void onConnect(String authId);
}
