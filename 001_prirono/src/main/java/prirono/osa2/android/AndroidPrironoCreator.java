package prirono.osa2.android;

import prirono.collections.ObjectHashMap;
import prirono.osa2.listeners.PrironoLauncher;
import prirono.osa2.listeners.ProblemListener;

/**
 * Creator passing its data to the {@link PrironoSystem} constructor.
 * 
 */
public final class AndroidPrironoCreator {

	/**
	 * Create an PrironoSystem with paramaters.
	 */
	public static PrironoSystem create(final PrironoLauncher launcher, final Runnable shutdownHook,
			final ObjectHashMap tunnelSettings, final ProblemListener problemListener, final boolean xfileLoggerEnabled,
			final String xfileLoggerPrefixPath) {
		return new PrironoSystem(launcher, shutdownHook, tunnelSettings, problemListener, xfileLoggerEnabled,
				xfileLoggerPrefixPath);
	}

	/**
	 * Close a reference to the PrironoSystem
	 */
	public static void close(final PrironoSystem core, final Runnable onCompletedShutdown) {
		// The system's shutdown hook runs first, then the core shuts down and later calls
		// onCompletedShutdown.
		core.shutdown(onCompletedShutdown);
	}

	/**
	 * Set the endpoint used by {@link PrironoSystem#prepare(long, String)}.
	 */
	public static void setPort(final PrironoSystem core, final String host, final int port) {
		// Until this is called, prepare does nothing, because the stored host is still null.
		core.setTunnelEndpoint(host, port);
	}
}
