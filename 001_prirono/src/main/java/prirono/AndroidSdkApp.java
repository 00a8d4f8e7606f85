/*
 * Holds the runtime state of one client application and wires it up from an XML configuration. The
 * constructor builds the handler factory, log tags, a background task context and a service group,
 * in that order. It then starts the background context and, if the configuration carries a
 * "unique" attribute, runs a transform task at once. Options live in a map guarded by its own
 * lock. The getters only hand out the parts built here. startBackground starts the services and
 * schedules a shutdown closure for the client context on the background context.
 */
package prirono;

import prirono.io.AttributeParser;
import prirono.io.CodecException;
import prirono.io.Frame;
import prirono.io.FrameEncoder;
import prirono.io.Runnables;
import prirono.io.Utf8Codec;
import prirono.xml.XmlAttributed;
import prirono.xml.XmlNode;
import prirono.collections.ObjectHashMap;
import prirono.collections.ObjectMap;

public final class AndroidSdkApp extends AbstractConnection{

	private final String appName;

	private final Marker2 storage;
	
	private final Token network;
	
	private final Runnable backgroundRunnable;

	// Set through setSessionState
	@SuppressWarnings("unused")
	private Frame sessionState;
	
	
    private final LogCategory logContext;

	private final TaskContext background;

	private final ObjectHashMap options = new ObjectHashMap();
	private final AbstractFlag lock = AbstractFlag.lockFor(this);

	private SessionFactory transport;

	private final Placeholder config;
	
	private final AbstractNonLogging clientContext;
	
	private final ServiceGroup services;
	
	private final String deviceId;

	private final String variant;
	
	private AbstractFlag  uniqueSession;
	

	/**
	 * Construction order matters: clientContext is assigned before the "unique" block that submits
	 * work to it, and the background context is started before that work is queued.
	 */
	public AndroidSdkApp(String pool, String client_id, String clientVersion_, XmlNode config_, String region,
			             boolean seviceMode, Placeholder cache_, Marker storage, TcpConnector timer, 
			             DatagramSocketFactory udpTransportFactory,
			             Token network,
			             Marker2 objectCache,
			             IpAddress clientExternalIp,
			             ObjectMap params) {
		
		
		// A null params map is allowed and leaves the options empty.
		if(params != null) {
			this.options.addAll(params);
		}
		
		
		// The parameter is replaced by its root node, so the factory and every attribute lookup
		// below read from the root.
		config_ = config_.asRootNode(); 
		this.transport = new FixedHandlerFactory(config_);
		
		this.appName = client_id==null?"android-sdk":client_id;


		this.config = cache_;
		
		this.storage = objectCache;

		// When clientVersion_ is null, "NOID" is passed to getSuperId in its place.
		this.deviceId = ServerIds.getSuperId(config_, clientVersion_ == null?"NOID":clientVersion_);
		
		logContext = LogCategory.EMPTY.withTag(3, appName).withTag(1, deviceId);


		String clientVersion = config_.getAttribute("Version", "140708B@v322");
		
		// A version mismatch only raises a soft assertion, and construction goes on with the same
		// configuration.
		if(clientVersion.equals("140708B@v322") ==false) {
			Assert.checkSoft(false, "We're built as android-sdk (dalvik,osa) 140708B@v322 but our XML configuration requests " + clientVersion);
		}
		
		// A non-null pool wins; otherwise the "Variant" attribute is used, defaulting to the empty
		// string.
		this.variant = pool==null?config_.getAttribute("Variant", ""):pool;

			backgroundRunnable = new NoOpRunnable(this);
		
		this.background = TaskContext.create(this, ServerIds.getSuperId(config_,"background"), 0, logContext.withTag(5, "background"));
		
		// The context is marked immortal before it is started below.
		background.markImmortal();
		
		this.services = new ServiceGroup(this, timer, udpTransportFactory, network,
				storage, clientExternalIp);
		
		this.background.startSelf();
		this.clientContext = AbstractNonLogging.NULL_LOGGER.getTimer(this);
		this.network = network;

		String cunique = AttributeParser.getString((XmlAttributed) config_, "unique", (String)null);
		if(cunique != null) {

			byte[] ret;
			try {
				// The attribute is tried as Base64 first; a CodecException is turned into null so
				// the address form can be tried next.
				ret = Utf8Codec.BASE64.decode(cunique);
			} catch (CodecException e) {
				ret = null;
			}
			if(ret == null) {
				Address addr = AttributeParser.parseAfOrDefault(cunique, null); 
				if(addr != null) {
					ret = FrameEncoder.toBytes(addr);
				}
			}

			// If neither form yields bytes, uniqueSession stays null and no transform task runs.
			if(ret != null) {
				this.uniqueSession = AbstractFlag.lockFor(this + " unique");
				clientContext.runNow(new TransformTask(this, ret));
			}
		}

		// Queues the background runnable's future on the shared default sink.
		DefaultsHolder.DEFAULT_SINK.add(background.newFuture( backgroundRunnable ));
	}
	
	private void ensureBackground() {
		
		// Starts the context only if it is not running, so a repeat call does nothing.
		if(background.isStarted() == false) 
		{
			background.startSelf();
		};
	}
	
	/**
	 * Sets or, when value is null, removes the option under the lock, and returns the previous
	 * value or null.
	 */
	public Object setOption (  String key, Object value ) {

		Object oldValue;
		synchronized (lock) {
			
			if( value == null )	oldValue = options.remove(key);
			else 				oldValue = options.put(key, value);
		}
		
		return oldValue;
	}
	
	@Override
	public LogCategory getSocketPool() {
		return logContext ;
	}


	
	public void startBackground(){


			// Services start first, then the shutdown closure is scheduled on the background
			// context, which is then made sure to be running; last, the "backgroundActionsStarted"
			// option is recorded with an empty value.
			services.start();

			background.scheduleMT(Runnables.createShutdownClosure(clientContext));
			ensureBackground();
			setOption( "backgroundActionsStarted" , "" );
	}
	
	
	@Override
	public SessionFactory getMetrics(){
		return transport;
	}

	
	
	@Override
	public XmlNode getPacketCodec() {
		
		return transport.getSource();
	}
	
	

	@Override
	public AbstractNonLogging getRouteTable() {
		
		return clientContext;
	}


	@Override
	public ServiceGroup getDispatchGroup() {
		return services;
	}



	@Override
	public TaskContext getSender() {
		return background;
	}
	
	
	/**
	 * Static accessor that lets other code in the package store the session frame.
	 */
	static final void setSessionState(AndroidSdkApp _this, Frame frame) {

		_this.sessionState = frame;
	}
	
	static final AbstractNonLogging clientOf(AndroidSdkApp _this) {

		return _this.clientContext;
	}



}
