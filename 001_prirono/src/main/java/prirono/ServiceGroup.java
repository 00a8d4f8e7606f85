package prirono;

import prirono.platform2.PlatformRegistry;
import prirono.collections.ObjectHashMap;

/** Holds the socket system of a context: its settings, factories and prefix stream dispatchers.
 */
public final class ServiceGroup implements SerialMarker
{
    /**
     * Shared fallback used when a group's configuration fails to parse.
     */
    private static final SocksConfig DEFAULT_SETTINGS = new SocksConfig(null);

    /** Socket system settings; the defaults when the configuration could not be read. */
    public SocksConfig settings = DEFAULT_SETTINGS;

    /**
     * Access is guarded by dispatcherLock.
     */
    public final ObjectHashMap dispatchers =
            new ObjectHashMap();
    public final AbstractFlag dispatcherLock = AbstractFlag.lockFor("prefixstream dispatchers");
    /**
     * Checked and set without a lock, so start must not be called from two threads at once.
     */
    private boolean started = false;
    final AbstractConnection config;
    public final TaskContext socketFactory;
    public final DatagramSocketFactory hostCache;
    public final TcpConnector selector;
    public final PolicyHolder codec;
    /** True when a Token was given at construction. */
    private final boolean hasBandwidthConfig;
    public final Marker certificates;
    public final EmptyHandler timer;
    /** Limits connections when the platform sets a limit, else null. */
    public final TcpConnectLimiter bufferPool;

    /** Call start() to register this group.
     */
    public ServiceGroup(AbstractConnection context, TcpConnector scanner, DatagramSocketFactory seeds,
                             Token settings, Marker marker,
                             IpAddress hdr)
    {

        this.config = context;
        this.socketFactory = context
                .getSender();
        this.hostCache = seeds;
        this.selector = scanner;
        PolicyHolder tm = PlatformRegistry
                .getPlatform().policyFor(context.getPacketCodec());
        // Falls back to the default policy when the platform has none for these settings.
        if (tm == null) tm = PolicyHolder.DEFAULT;
        this.codec = tm;
        // Whether a Token was given, passed on to the settings parser.
        this.hasBandwidthConfig = settings != null;
        this.certificates = marker;
        try
        {
            // If parsing fails, settings keeps DEFAULT_SETTINGS and the error is only logged, so
            // construction still succeeds.
            this.settings = new SocksConfig(context.getPacketCodec(),
                                                 this.hasBandwidthConfig);
        }
        catch (prirono.io.CodecException e)
        {
            EngineLog
                    .logRaw(e.getMessage() +
                            "\nDefault values will be used for all settings",

                                  "Bad socket system configuration", 0x5, "socksys");
        }

        this.timer = null;
        int limit = PlatformRegistry.getPlatform().connectLimit();
        // A limit of zero or less means no limiter, and bufferPool stays null.
        if (limit > 0) this.bufferPool = new TcpConnectLimiter(limit);
        else this.bufferPool = null;
    }

    /** Registers this group and schedules its idle task, once.
     */
    public void start()
    {
        // Only the first call registers the group and schedules the idle task; later calls do
        // nothing.
        if (!started)
        {
            started = true;
            config
                    .getMetrics().register(socketFactory, this);
            socketFactory.scheduleMT(new IdleRunnable(this));
        }
    }

    /** Returns a new endpoint of this group. */
    public ProxyResolver newEndpoint()
    {

        // Each call returns a new endpoint.
        return new NoProxyFilter(0, this);
    }

    static SocksConfig getDefaultSettings()
    {
        return DEFAULT_SETTINGS;
    }

}
