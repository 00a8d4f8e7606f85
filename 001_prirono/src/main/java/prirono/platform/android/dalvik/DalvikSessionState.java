/*
 * Per-connection state, built when the relay client connects to the bound socket. On start it
 * pairs an XmlSessionManager with an XmlSocketConnection, each set as the other's packet consumer,
 * and starts both. It then queues a SessionWatcher on the socket and installs a SessionTypeFactory
 * for incoming sessions. The static accessors give handlers the shared monitor, port listener,
 * message bus and logger. The connected flag stores the client's sendnwevents choice.
 */
package prirono.platform.android.dalvik;

import prirono.IntListener;
import prirono.ManagedOperation;
import prirono.ListeningSocket;
import prirono.TaskContext;
import prirono.io.OctoBuffer;
import prirono.io.OneShotListener;
import prirono.platform.android.Logger;
import prirono.xmlsession.PacketConsumer;
import prirono.xmlsession.XmlSessionManager;
import prirono.xmlsession.XmlSocketConnection;

public final class DalvikSessionState extends ManagedOperation{
	
	/** If true, monitor events about network connection status-changes. */
	private boolean connected = false;
	
	private NetworkMonitor statusListener;
	
	private OneShotListener messageBus;
	
	private IntListener portListener;
	
	private ListeningSocket socket;
	private Logger logger;

	
	public DalvikSessionState(TaskContext ctx, ListeningSocket socket, NetworkMonitor listener, IntListener portListener, OneShotListener messageBus, Logger logger) {
		super(ctx);
		this.statusListener = listener;
		this.portListener = portListener;
		this.socket = socket;
		this.messageBus = messageBus;
		this.logger = logger;
		// The socket is tracked from construction, before onStart builds the connection over it.
		this.track(socket);
	}

	@Override
	public void onStart(){
		XmlSessionManager monitor = new XmlSessionManager(false, getContext());
		this.addChild(monitor);
		
		XmlSocketConnection conn = new XmlSocketConnection(getContext(), new OctoBuffer(), this.socket, "dalviksc");
		this.addChild(conn);
		
		// The wiring is two-way: each object is the other's packet consumer.
		monitor.setConsumer((PacketConsumer)conn);
		conn.setConsumer((PacketConsumer)monitor);
		
		monitor.start();
		conn.start();
		
		this.socket.offer(new SessionWatcher(this, monitor));

		// The session factory is installed only after both children are started and the watcher is
		// queued.
		monitor.setSessionFactory(new SessionTypeFactory(this));

	}
	
	static final OneShotListener messageBusOf(DalvikSessionState dss) {
		return dss.messageBus;
	}

	static final IntListener portListenerOf(DalvikSessionState dss) {
		return dss.portListener;
	}
	
	static final Logger loggerOf(DalvikSessionState dss) {
		return dss.logger;
	}
	
	static final NetworkMonitor statusListenerOf(DalvikSessionState dss) {
		return dss.statusListener;
	}
	
	static final void setConnected(DalvikSessionState dss, boolean b) {
		dss.connected = b;
	}
	
	static final boolean isConnected(DalvikSessionState dss) {
		return dss.connected;
	}

	
}
