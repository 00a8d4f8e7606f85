package prirono.osa2.listeners;

/**
 * Starts the client and hands its OSA endpoint to the connector.
 */
public interface PrironoLauncher {
	/**
	 * The connector receives the client's endpoint once the client has started.
	 */
	void launchPrironoClient(Connector connector);
}
