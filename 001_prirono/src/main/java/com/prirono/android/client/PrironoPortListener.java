package com.prirono.android.client;

/**
 * Told the loopback endpoint that the client reports once the service has started it.
 */
public interface PrironoPortListener {
	/**
	 * OctoStatic passes the loopback address as host and calls this just before it connects to the
	 * same endpoint.
	 */
	void onPortBound(String host, int port);
}
