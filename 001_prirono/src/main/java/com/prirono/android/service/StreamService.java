package com.prirono.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import prirono.platform.android.dalvik.DalvikSession;
import prirono.platform.android.dalvik.DalvikSessionFactory;
import prirono.platform.android.Logger;

/**
 * Bound service that installs and runs one client session. It stops itself 20 s after creation
 * unless bound, and 10 s after the last client unbinds.
 */
public class StreamService extends Service {
	private static final String PRIRONO_DIR = "/prirono";

	private static final long SHUTDOWN_WAIT = 10000;

	private static final String logTag = "OCTOSERVICE";

	private boolean doRestart;
	private int port;

	/**
	 * Listener sets are changed and iterated only inside runnables posted to the handler.
	 */
	private Set<ISetPortCallback> portListeners = Collections.synchronizedSet(new HashSet<ISetPortCallback>());
	private Set<IErrorCallback> errorListeners = Collections.synchronizedSet(new HashSet<IErrorCallback>());
	private Object shutdownToken = new Object();
	private NetworkConnectivityListener nwl;
	private DalvikSession octoClient;

	private Handler handler;
	private String workingDir;

	/**
	 * The session's state value is published as the port.
	 */
	private Runnable onOsaPort = new Runnable() {
		@Override
		public void run () {
			setPort(octoClient.getState());
		}
	};
	private void setPort(final int port) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				StreamService.this.port = port;
				// Listeners whose remote process has died are dropped during the broadcast.
				for (Iterator<ISetPortCallback> it = portListeners.iterator(); it.hasNext();) {
					ISetPortCallback setPort = it.next();
					try {
						setPort.setPort(port);
					} catch (RemoteException e) {                    /* Somebody holds a dead interface - remove it */
						logger.log(logTag, "We tried to setPort but the activity is already dead.");
						it.remove();
					}
				}
			}
		});
	}
	private void addPortListener(final ISetPortCallback cb) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// If a port is already known, the new listener gets it at once, and it is not
				// registered if that first call fails.
				if (port > 0) {
					try {
						cb.setPort(port);
						portListeners.add(cb);
					} catch (RemoteException e) {
						logger.log(logTag, "We tried to setPort but the activity is already dead.");
					}
				} else {
					portListeners.add(cb);
				}
			}
		});
	}
	private void signalShutdown() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				logger.log(logTag, "Calling didShutdown() on error callbacks.");
				for (Iterator<IErrorCallback> it = errorListeners.iterator(); it.hasNext();) {
					IErrorCallback error = it.next();
					try {
						error.didShutdown();
					} catch (RemoteException e) { /* Somebody holds a dead interface - remove it */
						logger.log(logTag, "We tried to send an error but the activity is already dead.");
						it.remove();
					}
				}
			}
		});
	}
	private void addErrorListener(final IErrorCallback cb) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// When no session exists because installation failed, the caller is told of
				// shutdown at once instead of being registered.
				if (octoClient == null) {
					try {
						cb.didShutdown();
					} catch (RemoteException e) {
						logger.log(logTag, "We tried to send an error but the activity is already dead.");
					}
				} else {
					errorListeners.add(cb);
				}
			}
		});
	}

	// Discards all log output
	private static final Logger NULL_LOGGER = new Logger() {
		@Override
		public void log(String tag, String logText) {
		}
	};

	// Binder handed to clients; it registers their port and error callbacks.
	private final IPrironoService.Stub mBinder = new IPrironoService.Stub() {
		@Override
		public void startPrironoClient(ISetPortCallback setPortCallback, IErrorCallback errorCallback) {
			addPortListener(setPortCallback);
			addErrorListener(errorCallback);
		}
	};

	protected Logger getLogger() {
		return NULL_LOGGER;
	}
	/**
	 * Delegating on every call lets a subclass choose the output through getLogger.
	 */
	private Logger logger = new Logger() {
		@Override
		public void log(String tag, String logText) {
			getLogger().log(tag, logText);
		}
	};

	@Override
	public void onCreate() {

		// We need to create a single handler to not to be polling, but launch events as they happen.
		handler = new Handler();

		// A service is a very unusual process on Android. It is more like a daemon than an Android process.
		// It does not have a list of activities and its shutdown is not scheduled based on the UI visibility
		// of the application as with Activities.
		// Once onCreate is called the service stays alive until it calls stopSelf() or another GUI invokes
		// Context.stopService.

		logger.log(logTag, "Creating PrironoService (" + this + ")");

		startPrironoClient();
		// Twice the normal wait gives the first client time to bind before stopSelf.
		scheduleShutdown(SHUTDOWN_WAIT * 2);

	      // An onCreate of a Service needs to invoke its superclass onCreate method.
        super.onCreate();
	}

	@Override
	public void onDestroy() {

		// When we actually destroy the service, we do this in order of last-to-first from onCreate
		logger.log(logTag, "Destroying PrironoService (" + this + ")");

		// This is cleared before the session is told to stop, so its shutdown runnable does not
		// create a replacement.
		doRestart = false;
		if (nwl != null) {
			nwl.stopListeningMT();
		}
		if (octoClient != null) {
			octoClient.sendCommand("Destroying Android service");
		}
		// An onDestroy of a Service needs to invoke its superclass onDestroy method.
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		logger.log(logTag, "Binding PrironoService (" + this + ")");
		// A new binding cancels any pending stopSelf.
		handler.removeCallbacksAndMessages(shutdownToken);

		// onBind() and onUnbind are specially constructed in order to allow for
		// Android to use a single shared process for multiple activities.
		// Whenever a connection is created, there will be just one Binding event on the service
		// and when the last client disconnects (via onUnbind), there will be one Unbind event.
		// Here we return the object on which remote clients can operate.

		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {

		logger.log(logTag, "Unbinding PrironoService (" + this + ")");

		// Posted so the clear happens on the handler thread, after any queued listener work.
		handler.post( new Runnable() {
			@Override
			public void run() {
				portListeners.clear();
				errorListeners.clear();
			}
		});

		scheduleShutdown(SHUTDOWN_WAIT);

		// returning true makes Android call onRebind() when clients bind again.
		return true;
	}

	@Override
	public void onRebind(Intent intent) {
		logger.log(logTag, "Rebinding PrironoService (" + this + ")");
		handler.removeCallbacksAndMessages(shutdownToken);
	}

	/**
	 * The argument is a delay from now, not an absolute time. Any earlier pending shutdown is
	 * replaced.
	 */
	private void scheduleShutdown(long timeStampInMs) {
		logger.log(logTag, "Scheduling PrironoService Shutdown(" + this + ")");

		handler.removeCallbacksAndMessages(shutdownToken);

		Runnable shutdownTask = new Runnable() {
			@Override
			public void run () {
				stopSelf();
			}
		};
		// Posting with shutdownToken lets onBind, onRebind and later schedules cancel this task.
		handler.postAtTime(shutdownTask, shutdownToken, SystemClock.uptimeMillis() + timeStampInMs);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		logger.log(logTag, "Starting Prirono service (" + this + ") with id " +startId);

		// START_NOT_STICKY: Android does not recreate the service on its own after it gets killed.
	    return START_NOT_STICKY;
	}

	private void startPrironoClient() {
		logger.log(logTag, "Creating Prirono service");
		workingDir = getFilesDir().getAbsolutePath() + PRIRONO_DIR;

		logger.log(logTag, "Installing Prirono client");
		try {
			OctoInstaller.installFromAssets(this);
		} catch (IOException e) {
			logger.log(logTag, "Prirono client is not installed properly: " + e);
			// This returns before nwl and the session are created, so octoClient stays null.
			return;
		}

		nwl = new NetworkConnectivityListener(handler);
		nwl.startListening(this);

		doRestart = true;
		octoClient = DalvikSessionFactory.create(workingDir, onOsaPort, nwl, logger);
		octoClient.post(new Runnable() {
			@Override
			public void run() {
				logger.log(logTag, "Prirono client has shut down - restarting");
				signalShutdown();
				// doRestart is false once onDestroy has run.
				if (doRestart) {
					// The reference to the dead client is replaced.
					octoClient = DalvikSessionFactory.create(workingDir, onOsaPort, nwl, logger);
					octoClient.post(this);
				}
			}
		});
	}
}
