/*
 * Drives the connection to the local client. startConnecting launches the client through the
 * PrironoLauncher, and connect opens a TCP stream and hands it to a SocketConnectedTask.
 * handleHandshakeReply turns an accept reply into an XmlSessionManager, which OctoSystemCore
 * receives as its SessionFactory. Failures go first through reconnect, which retries the same
 * address, and then through retryConnect, which relaunches the client; both wait 1000 ms and are
 * bounded by MAX_RECONNECT. The launching and connecting flags, the handshake and the session are
 * shared with the task classes through the static helpers, and they keep a second launch or
 * connection from starting while one is under way.
 */
package prirono.session;

import prirono.Address;
import prirono.ConnectingStream;
import prirono.IpAddress;
import prirono.ShutdownCoordinator;
import prirono.TaskContext;
import prirono.TaskQueue;
import prirono.TcpSocketAddress;
import prirono.io.CodecException;
import prirono.xml.XmlElement;
import prirono.osa2.listeners.PrironoLauncher;
import prirono.osa2.listeners.ProgressListener;
import prirono.xmlsession.PacketConsumer;
import prirono.xmlsession.SessionFactory;
import prirono.xmlsession.XmlSessionManager;
import prirono.xmlsession.XmlSocketConnection;
import prirono.problem.InternalProblem;
import prirono.problem.ProblemFactory;

/**
 * Connects to the client and launches prirono client if necessary.
 * Tries to re-launch prirono client and reconnect if that fails. 
 */
public final class ConnectionHandler extends ShutdownCoordinator {
    
    private static final int MAX_RECONNECT = 3;

    // progress value reported once the connection is complete
    private static final int TOTAL_PROGRESS_TO_COMPLETE_CONNECTION = 1000; 
    
    private final OctoSystemCore parent;
    private int reconnectAttempts = 0;
    /**
     * Counts reconnects since the last launch or relaunch; startConnecting and retryConnect reset
     * it.
     */
    private int connectAttempts = 0;
    private boolean launching = false;
    private boolean connecting = false;

    private XmlSessionManager session = null;
    private XmlSocketConnection handshake = null;
    /**
     * Set only by a prirono-deny reply. SocketCompletedTask reads it through isDenied to decide
     * whether OctoSystemCore shuts down as well.
     */
    private boolean denied = false;

    private int progress = 0;
    protected ProgressListener progressListener;

    private PrironoLauncher launcher;
    
    public ConnectionHandler(TaskContext parent,PrironoLauncher launcher,OctoSystemCore core) {
        super(parent);
        this.launcher=launcher;
        this.parent=core;
    }

    private void retryConnect() {
        if (isClosed()) return;
        
        updateProgress();

        // Clearing connectAttempts gives the relaunched client a fresh set of three reconnects.
        connectAttempts = 0;
        // With MAX_RECONNECT at 3, the first three calls since startConnecting each schedule a
        // RelaunchTask after 1000 ms. The fourth call ends the progress, clears connecting and
        // shuts the handler down with an I/O error.
        if (reconnectAttempts < MAX_RECONNECT) {
            reconnectAttempts++;
            parent.logMessage("Trying to re-launsh and connect in 1000 millis.", 15, "scon");
            component.scheduleDelayed(1000L, new RelaunchTask(this));
        } else {
            reportEndProgress();
            connecting=false;
            shutdownWithReason(ProblemFactory.connectIoError("Socket connection shut down and could not be re-established."));
        }
    }

    private void reconnect(String incomingStreamName,int octionLinkPort) {
        if (isClosed()) return;
        
        updateProgress();
        
        // Up to three ReconnectTasks retry the same host and port. The fourth call in a row falls
        // through to retryConnect, which relaunches the client instead.
        if (connectAttempts < MAX_RECONNECT) {
            connectAttempts++;
            parent.logMessage("Trying to re-connect in 1000 millis.", 15, "scon");
            component.scheduleDelayed(1000L, new ReconnectTask(this,incomingStreamName,octionLinkPort));
        } else {
            retryConnect();
        }
    }
    
    /**
     * Returns true only when it started a launch. It refuses while a launch or connection is under
     * way or while a session is already open, so repeated calls cannot launch the client twice.
     */
    private boolean startSystem() {
        boolean launchedSuccessfully = false;
        parent.logMessage("OctoSystem: setting up prirono system.", 15,"scon" );
        if (launching) {
            parent.logMessage("The launcher is currently launching.",15, "scon");
        } else if (connecting) {
            parent.logMessage("We are currently trying to make a connection to the client.",15, "scon");
        } else if (isConnected()) {
            parent.logMessage("We have a working connection already.",15, "scon");
        } else {
            launching=true;
            // launch the Prirono client
            launcher.launchPrironoClient(new ConnectorImpl(this));
            launchedSuccessfully = true;
        }
        return launchedSuccessfully;
    }

    /**
     * Three guards make this call do nothing when a session is open, when a handshake connection
     * is still open, or when a connection attempt is already running.
     */
    private void connect(String incomingStreamName,int octionLinkPort) {
        if (isConnected()) {
            parent.logMessage("We already have a working connection.",15,"scon");
            return;
        }
        
        if (handshake!=null && handshake.isOpen()) {
            parent.logMessage("We are already waiting for the handshake reply.",15,"scon");
            return;
        }
        
        if (connecting) {
            parent.logMessage("We are already in the process of making connection.",15,"scon");
            return;
        }
        
        updateProgress();

        
        parent.logMessage("Making new connection.",15,"scon");
        parent.logMessage("Tries to connect to "+incomingStreamName+":"+octionLinkPort,15,"scon");
            
        // This line sets the field. From the declaration below onward, the name connecting refers
        // to the local ConnectingStream instead.
        connecting = true;
        IpAddress ip;
        try {
            ip = new IpAddress(incomingStreamName);
        } catch (CodecException e) {
            // An unparsable host ends the handler with a configuration error rather than going
            // through the retry path.
            shutdownWithReason(ProblemFactory.connectConfigError 
                        ("unparsable address was '" + incomingStreamName + "' (" + e +")"));
            return;
        }
        
        ConnectingStream connecting = new TcpSocketAddress(new Address(ip, octionLinkPort)).createFor(component);
        connecting.offer(new SocketConnectedTask(this, connecting,incomingStreamName,octionLinkPort));
    }
     
    public void startConnecting() {
        reconnectAttempts = 0;
        connectAttempts = 0;
        startSystem();
        
    }
    
    /**
     * Example: after 100 calls progress is 1000, so the next call resets it to 0 and reports 10.
     * Nothing changes while no listener is set.
     */
    private void updateProgress() {     
        if (progressListener!=null) {
            if (progress==TOTAL_PROGRESS_TO_COMPLETE_CONNECTION) progress = 0;
            progress+=10;    
            parent.logMessage("progress "+progress,15,"scon");
            progressListener.gotProgress(progress);
        }       
    }
    
    /**
     * Sends 1000 to close an unfinished progress run, but only when some progress was reported and
     * the value is not already 1000. The progress field itself is left unchanged.
     */
    private void reportEndProgress() {
        if (progressListener!=null) {
            if (progress != 0 &&
                progress != TOTAL_PROGRESS_TO_COMPLETE_CONNECTION) {
                parent.logMessage("ending progress.",15,"scon");
                progressListener.gotProgress(TOTAL_PROGRESS_TO_COMPLETE_CONNECTION);  
            }       
        }       
    }
    
    public boolean isDenied() {
        return this.denied;
    }
    
    public boolean isConnected() {
        return session != null && session.isOpen();
    }

    private void handleHandshakeReply(XmlElement reply) {
        // Progress is ended first, so the listener sees completion whether the reply accepts,
        // denies, or is unexpected.
        reportEndProgress();
        if (reply.getName2().equals("prirono-accept")) {
            session = new XmlSessionManager(false, component);
            // The session and the handshake connection become each other's consumers, so packets
            // flow both ways. handshake must already be non-null here, set through setHandshake.
            session.setConsumer((PacketConsumer) handshake);
            handshake.setConsumer((PacketConsumer) session);
            session.start();
                                       
            connecting=false;
            
            // A missing authid attribute yields null, which goes to setSessionFactory and from
            // there to the system listener's onConnect.
            String authId = reply.getAttribute("authid", null);
            parent.setSessionFactory((SessionFactory) session, authId);
        } else if (reply.getName2().equals("prirono-deny")) {
            denied = true;
            // A deny that carries a problem element shuts down with that problem; a deny without
            // one is reported as a version error.
            if (reply.hasChild("problem")) {
                shutdownWithReason(InternalProblem.fromElement(reply, false));
            } else {
                shutdownWithReason(ProblemFactory.versionError());
            }
        } else {
            shutdownWithReason(ProblemFactory.protocolMessageError("Expected handshake reply but got: " + reply.toXmlText()));
        } 
    }

    // package access for the task classes
    static void doUpdateProgress(ConnectionHandler handler) {
        handler.updateProgress();
    }

    static void setLaunching(ConnectionHandler handler, boolean launching) {
        handler.launching = launching;
    }

    static XmlSocketConnection getHandshake(ConnectionHandler handler) {
        return handler.handshake;
    }

    static void doConnect(ConnectionHandler handler, String host, int port) {
        handler.connect(host, port);
    }

    static OctoSystemCore getCore(ConnectionHandler handler) {
        return handler.parent;
    }

    static void doHandleHandshakeReply(ConnectionHandler handler, XmlElement reply) {
        handler.handleHandshakeReply(reply);
    }

    static XmlSessionManager getSession(ConnectionHandler handler) {
        return handler.session;
    }

    static void setConnecting(ConnectionHandler handler, boolean connecting) {
        handler.connecting = connecting;
    }

    static void doRetryConnect(ConnectionHandler handler) {
        handler.retryConnect();
    }

    static void setHandshake(ConnectionHandler handler, XmlSocketConnection handshake) {
        handler.handshake = handshake;
    }

    static boolean doAddChild(ConnectionHandler handler, TaskQueue child) {
        return handler.addChild(child);
    }

    static boolean doStartSystem(ConnectionHandler handler) {
        return handler.startSystem();
    }

    static void doReconnect(ConnectionHandler handler, String host, int port) {
        handler.reconnect(host, port);
    }

}
