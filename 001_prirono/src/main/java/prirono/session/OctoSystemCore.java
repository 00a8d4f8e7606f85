/*
 * Holds the state of one system: the ConnectionHandler, the SessionFactory it delivers, the
 * listeners and the registered players. openSocket starts the handler. When the handshake is
 * accepted, setSessionFactory stores the factory and calls openSystem, which notifies the system
 * listener and starts a session for each attached StreamSession. attachPlayer returns a session
 * straight away when a factory exists and null otherwise, so early players are started later by
 * openSystem. prepare sends a separate HTTP prepare request over its own TCP connection.
 */
package prirono.session;

import prirono.Address;
import prirono.ConnectingStream;
import prirono.HttpRequestHeader;
import prirono.IpAddress;
import prirono.EngineLog;
import prirono.ManagedOperation;
import prirono.OctoUrl;
import prirono.TaskContext;
import prirono.TaskQueue;
import prirono.TcpSocketAddress;
import prirono.UrlPath;
import prirono.io.CodecException;
import prirono.io.DataUtil;
import prirono.io.OctoBuffer;
import prirono.osa2.listeners.PrironoLauncher;
import prirono.osa2.listeners.PrironoSystemListener;
import prirono.osa2.listeners.ProblemListener;
import prirono.osa2.listeners.ProgressListener;
import prirono.collections.ObjectMap;
import prirono.collections.ObjectSet;
import prirono.collections.RingList;
import prirono.xmlsession.SessionFactory;
import prirono.xmlsession.XmlSession;
import prirono.problem.InternalProblem;
import prirono.problem.ProblemFactory;

public final class OctoSystemCore extends ManagedOperation {
	protected final String name;
	protected final String id;
	private String sessionName = null;

    protected ProgressListener progressListener;
    protected ProblemListener problemListener;
    protected PrironoSystemListener systemListener;

    private SessionFactory sessionFactory;
    private ConnectionHandler connection;
	private String authId;
	private final RingList players = new RingList();
	private final String tag;
 	private boolean started = false;
	/**
	 * Holds the StreamSessions added by attachPlayer. The SystemPlayerTask offered to each one
	 * removes it again when that task runs.
	 */
	private ObjectSet playerMap = new ObjectSet();
	
    public void openSystem() {
    	// Returns early unless openSocket has run with a launcher and a session factory has been
    	// set.
    	if (!started) return;
    	
    	if (sessionFactory == null) return;
    	
       	logMessage("Opening the PrironoSystem; Calling connect listener and initializing any StreamPlayers. ",15 ,tag);
    	logMessage(" - doing open.",15 ,tag);
    	if (systemListener!=null) {
    		systemListener.onConnect(authId);
    	}
    		
    	Object[] players = playerMap.toArray();
        for (int i = 0; i < players.length;i++) {
        	StreamSession player=(StreamSession)players[i];
        	player.startSession(getPlayer(player.sessionType));
        }    	
	}
    
    public void openSocket(PrironoLauncher launcher) {
	 	if (launcher==null) {
			logMessage("Open socket called with null argument",15 ,tag);
			reportProblem(ProblemFactory.interruptedError
				  ("Wrong open method called on PrironoSystem"),true);    			
    		return;
    	}
    	started = true;
    	
    	// started is set before this check, so even a call that finds an open connection marks the
    	// system as started.
    	if (connection!=null && connection.isOpen()) {
    		logMessage("Open socket called but we already had a connection, so we do nothing. ",15 ,tag);
    		return;
    	}
    		
    	logMessage("Open socket called",15 ,tag);
    	connection = new ConnectionHandler(component, launcher,this);
		addChild(connection);
		final ConnectionHandler handler = connection;
 		// The completion task is queued on the handler before connecting begins. It reports the
 		// handler's problem, and for a denied handshake it also shuts this core down.
 		connection.offer(new SocketCompletedTask(OctoSystemCore.this, handler));
		// The listener is copied at this moment, so the handler reports progress to whichever
		// listener is set when openSocket runs.
		connection.progressListener=progressListener;
		connection.startConnecting();
	}
	
	/**
	 * Accepts only ASCII letters and digits: the three ranges are '0'-'9', 'A'-'Z' and 'a'-'z'.
	 * Null is invalid and an empty string is valid. Example: "cam_1" fails on '_', so the
	 * constructor stores an empty name.
	 */
	private boolean isValidName(String name) {
		boolean isValid = false;
		if (name!=null) {
			isValid=true;
			for (int i=0; i<name.length(); i++) {
				char ch = name.charAt(i);
				if (!((ch>'/' && ch<':') || (ch>'@' && ch<'[') || (ch>'`' && ch<'{') )) {
					isValid=false;
					break;
				}
			}
		}
		return isValid;
	}
	
	/**
	 * Example: session 42 and appName "live" give the path /ms2/42/live with prepareonly=true. A
	 * bad host is logged and the method returns without sending anything.
	 */
	protected void prepare(String host,int port,long session,String appName) {
		UrlPath url;
		Address address;
		try {
 			address = new Address(new IpAddress(host),port);
			url = new UrlPath("/ms2/"+session+"/"+appName);
		}  catch (CodecException problem) {
    		logMessage("Could not construct prepare URL from provided arguments: "+problem,15,"josa2");
			return;
		}
		
		url.setParam("prepareonly","true");
 		OctoUrl preparationUrl = new OctoUrl("HTTP",address,url);
		HttpRequestHeader r = new HttpRequestHeader(); 
		r.setPathFrom(preparationUrl);
		OctoBuffer b = r.toWriteBuffer();
	
		ConnectingStream connection = (new TcpSocketAddress(address)).createFor(component);
		logMessage("Prepare socket starting to connect to "+address,15,"josa2");
		connection.offer(new PrepareConnectTask(this,connection,b));
	}

	public OctoSystemCore(TaskContext parent, String name) {
		super(parent);
		boolean isValidName = isValidName(name);
		this.name=(isValidName) ? name : "";
		// random hex id, also used in the log tag
		this.id=Long.toHexString((long)(2.68435456E08+DataUtil.random.nextDouble()*-2.68435457E08)).toUpperCase();
		tag = "os-" + id;
	}

	/**
	 * Returns null until a session factory exists. Otherwise each call creates a new session for
	 * the given event base with an empty parameter map.
	 */
	protected XmlSession getPlayer(String eventBase) {
		return hasSessionFactory() ?
			sessionFactory.createSession(eventBase,ObjectMap.EMPTY) :
			null;
	}
	
	protected String getSessionName() {
		return sessionName;
	}

	protected void logMessage(String message,int level, String tag) {
		 EngineLog.logInfo(tag+": "+message,level,"josa2");
	}

	protected void addPlayer(
		String playerId, String name,
		String version, String settings,
		boolean isDebugVersion, boolean isStreamSession)
	{
   		logMessage("User adding player " + name + ", id: " + playerId+", version: "+version,15,tag);
        PlayerInfo newPlayer = new PlayerInfo(playerId, name, version, settings,isDebugVersion, isStreamSession);
        players.accepts(newPlayer);	
	}
	
	/**
	 * Returns null while no factory is set; such a player is started later by openSystem.
	 */
	protected XmlSession attachPlayer(StreamSession player) {
		playerMap.add(player);
		addChild(player);
		player.offer(new SystemPlayerTask(this,player));		
		return getPlayer(player.sessionType);
	}
	protected PlayerInfo[] copyPlayers() {
		PlayerInfo[] copy=new PlayerInfo[players.size()];
		players.fillArray(copy);
		return copy;
	}

	/**
	 * A null problem never reaches the listener; with shutDown set it becomes an interrupted error
	 * instead. A non-null problem shuts the core down first when asked, and is then passed to the
	 * listener wrapped in Problem.
	 */
	protected void reportProblem(InternalProblem problem, boolean shutDown) {
		if (problem == null) {
     		if (shutDown) {
				shutdownWithReason(ProblemFactory.interruptedError
	   				("No problem to shut down with."));
	    	}
			return;
		}
		
		if (shutDown) shutdownWithReason(problem);
		
		if (problemListener!=null) {
			problemListener.gotProblem(new Problem(problem));
		}
	}

	public void setSessionFactory(SessionFactory sessionFactory,String authId) {
		logMessage("Setting session factory. ",15, tag);
		this.sessionFactory=sessionFactory;
		this.authId=authId;
		openSystem();
	}

	public boolean hasSessionFactory() {
		return this.sessionFactory != null;
	}

	// package access for the task classes
	static String getTag(OctoSystemCore core) {
		return core.tag;
	}

	static boolean doAddChild(OctoSystemCore core, TaskQueue child) {
		return core.addChild(child);
	}

	static ObjectSet getPlayerMap(OctoSystemCore core) {
		return core.playerMap;
	}

}
