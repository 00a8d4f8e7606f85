package prirono.osa2.android;

import prirono.AndroidSdkApp;
import prirono.BatchOperation;
import prirono.ContextFactory;
import prirono.HostPort;
import prirono.EngineLog;
import prirono.LogConfig;
import prirono.Route;
import prirono.SocketFactories;
import prirono.TaskContext;
import prirono.PortAllocator;
import prirono.collections.EntryIterator;
import prirono.collections.ObjectHashMap;
import prirono.io.CharsetCodec;
import prirono.io.CodecException;
import prirono.xml.XmlElement;
import prirono.platform2.PlatformRegistry;
import prirono.session.OctoSystem;
import prirono.session.StreamController;
import prirono.session.StreamPusher;
import prirono.osa2.listeners.PrironoLauncher;
import prirono.osa2.listeners.PrironoSystemListener;
import prirono.osa2.listeners.ProblemListener;
import prirono.osa2.listeners.ProgressListener;

/**
 * The central interface of the Android integration. Instances are created through {@link AndroidPrironoCreator}.
 * 
 * @see StreamPlayer
 * @see AndroidPrironoCreator
 */
public final class PrironoSystem {
	public final static String ANDROID_NEXSTREAMING_PLAYER = "androidnexstreamingplayer";
	public final static String MEDIA_PLAYER_FLASH = "androidflashplayer";
	public final static String MEDIA_PLAYER_NATIVE = "androidmediaplayer";
	public final static String MEDIA_PLAYER_VITAMIO = "androidvitamioplayer";

	private ObjectHashMap tunnelSettings;
	/**
	 * Every tunnel opened by openHTTPTunnel gets its local end from this factory on 127.0.0.1.
	 */
	private final PortAllocator localTunnelFactory = new PortAllocator("127.0.0.1", 9000, 9100);
	private String httpTunnelHost;
	private int httpTunnelPort;

	private OctoSystem core;
	private PrironoLauncher launcher;
	private Runnable shutdownHook;
	private ProblemListener problemListener;

	/**
	 * Use {@link AndroidPrironoCreator} to create an instance of {@link PrironoSystem}
	 */
	protected PrironoSystem(final PrironoLauncher launcher, final Runnable shutdownHook, final ObjectHashMap tunnelSettings,
			final ProblemListener listener, final boolean xfileLoggerEnabled, final String xfileLoggerPrefixPath) {
		this.launcher = launcher;
		this.tunnelSettings = tunnelSettings;
		this.shutdownHook = shutdownHook;
		// The same element configures the app and both socket factories.
		XmlElement x = new XmlElement("e");
		AndroidSdkApp app = new AndroidSdkApp("", null, "Andorid-SDK", x, null, false, null, PlatformRegistry.getPlatform(), SocketFactories
				.createTcpFactory(x), SocketFactories.createUdpFactory(x, 1), PlatformRegistry.getPlatform(), PlatformRegistry.getPlatform(), null, new ObjectHashMap());
		LogConfig logConfig = new LogConfig();
		logConfig.withConsole(xfileLoggerEnabled);
		logConfig.withLogPath(xfileLoggerPrefixPath);
		logConfig.withServer(false);
		EngineLog.addListener(logConfig);
		EngineLog.start(app);
		TaskContext context = TaskContext.create(ContextFactory.getDefaultContext(), "cpctrl", 256);
		core = new OctoSystem(context, "");
		// The listener is set on the core before the context starts it.
		core.setProblemListener(listener);
		problemListener = listener;
		context.startWith(core);
	}

	/**
	 * Return the ProblemListener given at construction.
	 */
	public ProblemListener getProblemListener() {
		return problemListener;
	}

	/**
	 * Provides the version string of this build; please treat as opaque.
	 */
	public String version() {
		return "140708B@v322";
	}

	/**
	 * Open HTTP tunnels to the given endpoints, provided as comma separated values.
	 * 
	 * @return readable local endpoints, comma separated
	 */
	public String openHTTPTunnel(final String hostPort) {
		// Each comma separated entry becomes one route, and readable[i] holds its local endpoint
		// in input order. For example, two entries give two local endpoints joined by one comma.
		final String[] parts = CharsetCodec.split(hostPort, ',', false);
		String[] readable = new String[parts.length];
		try {
			Route[] p = new Route[parts.length];
			for (int i = 0; i < parts.length; i++) {
				HostPort m = new HostPort(parts[i]);
				readable[i] = (p[i] = localTunnelFactory.allocate(m)).getFrom().toString();
			}
			BatchOperation o;
			(o = new BatchOperation(core.getComponent(), p)).start();
			core.setBatchOperation(o);
		} catch (CodecException e) {
			throw new RuntimeException(e);
		}
		return CharsetCodec.join(readable, ',');
	}

	/**
	 * Reset counters used to return HTTP tunnel byte counts.
	 */
	public void resetHTTPTunnelCounters() {
		// Before any tunnel is opened there is no batch, so there is nothing to reset.
		if (core.getBatchOperation() != null) {
			core.getBatchOperation().reset();
		}
	}

	/**
	 * Get a base64 encoded identification of the platform.
	 */
	public String platformIdentificationInBase64() {
		return OctoSystem.getSystemInfo();
	}

	/**
	 * Set the system listener.
	 * 
	 * @param systemListener
	 */
	public void setPrironoSystemListener(final PrironoSystemListener systemListener) {
		core.setSystemListener(systemListener);
	}

	/**
	 * Configure a "prepare" of the Octolink. Has no effect until an endpoint has been set.
	 * 
	 * @param probeTimeoutMsec
	 *          probe timeout
	 */
	public void prepare(final long probeTimeoutMsec, final String cpModel) {
		if (httpTunnelHost != null) { // only when an endpoint is configured
			core.prepare(httpTunnelHost, httpTunnelPort, probeTimeoutMsec, cpModel);
		}
	}

	/**
	 * Run the shutdown hook, if any, and shut down the system.
	 */
	protected void shutdown(Runnable onCompleted) {
		// The hook runs synchronously on the caller's thread, before the core shutdown begins.
		if (shutdownHook != null) {
			shutdownHook.run();
		}
		core.closeSystem(onCompleted);
	}

	/**
	 * Add player name plus version.
	 */
	public void addPlayerNameAndVersion(String n, String v, final String version) {
		core.addPlayer(n, v, version, "url", false, false);
	}

	/**
	 * Set a start-up listener.
	 */
	public void setStartupListener(final ProgressListener startupListener) {
		core.setProgressListener(startupListener);
	}

	/**
	 * Create a StreamPlayer for the given key, with the tunnel settings as open attributes.
	 */
	public StreamPlayer createStreamPlayer(final String key) {
		StreamController c = core.createStream(key);
		// Every tunnel setting is copied to the new controller as an open attribute. Keys and
		// values must be Strings, or the cast throws ClassCastException.
		EntryIterator i = tunnelSettings.entryIterator();
		while (i.hasNext()) {
			c.setOpenAttribute((String) i.nextKey(), (String) i.nextValue());
		}
		return new StreamPlayer(c);
	}

	/**
	 * Must be called prior to the use of any players;
	 */
	public void open() {
		core.openSocket(launcher);
	}

	/**
	 * Create a Stream Pusher
	 */
	public StreamPusher createStreamPusher(final String key, final String srcUrl, final String tcpHostPort) {
		return core.createPusher(key, srcUrl, tcpHostPort);
	}

	/**
	 * Configure the endpoint used by prepare.
	 */
	protected void setTunnelEndpoint(String host, int port) {
		this.httpTunnelHost = host;
		this.httpTunnelPort = port;
	}

	public int getHTTPTunnelSegmentBytes() {
		return core.getBatchOperation() != null ? core.getBatchOperation().getSuccessCount() : 0;
	}

	/**
	 * Total byte count of the HTTP tunnels, 0 when no tunnel is open.
	 */
	public int getHTTPTunnelTotalBytes() {
		return core.getBatchOperation() != null ? core.getBatchOperation().getFailCount() : 0;
	}

}
