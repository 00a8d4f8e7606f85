/*
 * Top-level session operation. On start it requires an AllFilesCopied marker in the work directory
 * and fails otherwise. It then creates a loopback ConnectionTask as a child, starts it and queues
 * ClientLauncher on it. The package-private static accessors let the launcher, port listener,
 * socket callback and timeout task reach its private fields and protected operations. sendCommand
 * begins the shutdown sequence through scheduleMT.
 */
package prirono.platform.android.dalvik;

import java.io.File;

import prirono.IntListener;
import prirono.IpAddress;
import prirono.ManagedOperation;
import prirono.ConnectionTask;
import prirono.ShutdownReason;
import prirono.ShutdownStatus;
import prirono.Sized;
import prirono.TaskContext;
import prirono.TaskQueue;
import prirono.io.OneShotListener;
import prirono.platform.android.Logger;

public final class DalvikSessionImpl extends ManagedOperation implements DalvikSession {
	private final Runnable startTask;
	private final IntListener portListener;
	private final String path;

	/**
	 * Holds the last port passed to PortListener and stays 0 until the client reports one.
	 */
	private int state;
	/**
	 * Stays null until onStart finds the marker file. ClientLauncher reads it through
	 * processWatcherOf.
	 */
	private ConnectionTask processWatcher;
	private NetworkMonitor statusListener;
	private OneShotListener messageBus;
	private Runnable onReady;
	private Logger logger;
	
	public DalvikSessionImpl(TaskContext ctx, String path, Runnable onReady, NetworkMonitor listener, Logger logger) {
		super(ctx);
		this.startTask = new ClientLauncher(this);
		this.portListener = new PortListener(this);
		this.path = path;
		this.onReady = onReady;
		this.statusListener = listener;
		// This one bus is handed to every DalvikSessionState. Handlers therefore register shutdown
		// requests on the same instance that SessionTimeoutTask fires.
		this.messageBus = new OneShotListener(true);
		this.logger = logger;
	}

	@Override
	public final void sendCommand(final String arg) {
		getContext().scheduleMT(new SessionTimeoutTask(this, arg));
	}

	@Override
	public final int getState() {
		return state;
	}
	
	@Override
	public final void post(Runnable r) {
		offer(r);
	}

	@Override
	protected final void onStart() {
		File wp = new File(path);
		File ready = new File(wp, "AllFilesCopied");
		boolean startIt = ready.exists();
		// Without the marker file the session fails with 40039 and no watcher or process is
		// created.
		if(!startIt)
			fail(40039);
		else{

			Sized ps = ConnectionTask.createSpec(7137, 300, 20);
			processWatcher = new ConnectionTask(getContext().socketContext(), IpAddress.LOOPBACK_IPV4, ps, false, true);
			this.addChild(processWatcher);

			// The watcher is started before ClientLauncher is queued on it, so the launcher runs
			// against a started watcher.
			processWatcher.start();
			processWatcher.offer(this.startTask);
		}
	}

	static final Runnable onReadyOf(DalvikSessionImpl dsess) {
		return dsess.onReady;
	}

	static final Logger loggerOf(DalvikSessionImpl dsess) {
		return dsess.logger;
	}
	
	static final boolean attachTask(DalvikSessionImpl dsess, TaskQueue opQueue) {
		return dsess.addChild(opQueue);
	}
	
	static boolean failOnStatus(DalvikSessionImpl dsess, ShutdownStatus status, String name) {
		return dsess.failFrom(status, name);
	}
	
	static String pathOf(DalvikSessionImpl dsess) {
		return dsess.path;
	}
	
	static boolean trackTask(DalvikSessionImpl dsess, TaskQueue opQueue) {
		return dsess.track(opQueue);
	}
	
	static NetworkMonitor monitorOf(DalvikSessionImpl dsess) {
		return dsess.statusListener;
	}
	
	static ConnectionTask processWatcherOf(DalvikSessionImpl dsess) {
		return dsess.processWatcher;
	}
	
	static boolean failWith(DalvikSessionImpl dsess, int err) {
		return dsess.fail(err);
	}
	
	static IntListener portListenerOf(DalvikSessionImpl dsess) {
		return dsess.portListener;
	}
	
	static void setState(DalvikSessionImpl dsess, int i) {
		dsess.state=i;
	}

	static OneShotListener messageBusOf(DalvikSessionImpl dsess) {
		return dsess.messageBus;
	}
	
	static Runnable onShutdown(DalvikSessionImpl dsess, ShutdownReason reason) {
		return dsess.makeRunnable(reason);
	}
	
	static void scheduleAfter(DalvikSessionImpl dsess, long dur, Runnable task) {
		dsess.scheduleAfter(dur, task);
	}
	

}
