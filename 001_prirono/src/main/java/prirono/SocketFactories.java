package prirono;

import prirono.platform.Diagnostics;
import prirono.io.AttributeParser;
import prirono.xml.XmlNode;
import prirono.platform2.PlatformRegistry;

/**
 * Chooses between the Java and the platform TCP/UDP socket factories.
 *
 */
public final class SocketFactories {
	/**
	 * The choice is made once per process. Later configs never change it, even if they set
	 * UseJavaSockets.
	 */
	private static boolean initialized = false;
	private static boolean useJavaSockets;
	
	private static boolean isJavaSocketsEnabled(XmlNode config) {
		boolean result;
		if (initialized)
			result = useJavaSockets;
		else {
			// The platform preference is the default, and a UseJavaSockets attribute overrides it.
			useJavaSockets = PlatformRegistry.getPlatform().prefersJavaSockets();

			if (config.hasAttribute("UseJavaSockets")) {
				useJavaSockets = AttributeParser.getBooleanLenient(config, "UseJavaSockets", useJavaSockets);
				EngineLog.logInfo("Config says UseJavaSockets=" + useJavaSockets, 15, "Factory");
			}

			initialized = true;
			result = useJavaSockets;
		}
		
		return result;
	}
	
	/**
	 * Initializes the TCP factory from the given configuration data.
	 *
	 * @param config The configuration settings.
	 * @return The TCP socket factory.
	 */
	public static TcpSocketFactory createTcpFactory(XmlNode config) {
		TcpSocketFactory result;

		// Whichever kind is preferred, the other kind is the fallback. The result can still be
		// null if both are unavailable.
		if (isJavaSocketsEnabled(config)) {
			result = Diagnostics.createScheduler();
			if (result == null) {
				EngineLog.logInfo("We want to use Java TCP sockets but they are not available", 15, "Factory");

				result = PlatformRegistry.getPlatform().createTcpFactory(config);
			}
		} else {
			result = PlatformRegistry.getPlatform().createTcpFactory(config);
			if (result == null) {
				EngineLog.logInfo("We want to use platform TCP sockets but they are not available", 15, "Factory");

				result = Diagnostics.createScheduler();
			}
		}

		EngineLog.logInfo("TCP factory is " + result, 15, "Factory");

		return result;
	}

	/**
	 * Initializes the UDP factory from the given configuration data.
	 *
	 * @param config The configuration settings.
	 * @param socketLength Passed on to the factory.
	 * @return The UDP socket factory.
	 */
	public static DatagramSocketFactory createUdpFactory(XmlNode config, int socketLength) {
		DatagramSocketFactory result;
		// Uses the same cached choice as the TCP factory, so TCP and UDP never disagree.
		if (isJavaSocketsEnabled(config)) {
			result = Diagnostics.createConnection(config, socketLength);
			if (result == null) {
				EngineLog.logInfo("We want to use Java UDP sockets but they are not available", 15, "Factory");

				result = PlatformRegistry.getPlatform().createUdpFactory(config, socketLength);
			}
		} else {
			result = PlatformRegistry.getPlatform().createUdpFactory(config, socketLength);
			if (result == null) {
				EngineLog.logInfo("We want to use platform UDP sockets but they are not available", 15, "Factory");

				result = Diagnostics.createConnection(config, socketLength);
			}
		}

		EngineLog.logInfo("UDP factory is " + result, 15, "Factory");

		return result;
	}
}
