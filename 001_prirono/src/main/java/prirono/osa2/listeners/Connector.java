package prirono.osa2.listeners;

/**
 * Connects the system to the client at the given endpoint.
 */
public interface Connector {
	/**
	 * Takes the host and port of the client to connect to.
	 */
	void connect(String host, int port);
}
