/*
 * Keeps one static PrironoSystem: create builds it around a ServiceLauncher, and terminate closes
 * and clears it. Control runs from the system calling launchPrironoClient, to the bind, to
 * onServiceConnected, which asks the service to start the client with two binder callbacks. The
 * port callback passes the loopback port to both the caller's PrironoPortListener and the system's
 * Connector. Each failure, whether a failed bind, a remote error, a client shutdown or a lost
 * connection, goes to the same ProblemListener.
 */
package com.prirono.android.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.prirono.android.service.IErrorCallback;
import com.prirono.android.service.IPrironoService;
import com.prirono.android.service.ISetPortCallback;
import com.prirono.android.service.StreamService;

import prirono.collections.ObjectHashMap;
import prirono.osa2.android.AndroidPrironoCreator;
import prirono.osa2.android.AndroidProblem;
import prirono.osa2.android.PrironoSystem;
import prirono.osa2.listeners.Connector;
import prirono.osa2.listeners.PrironoLauncher;
import prirono.osa2.listeners.ProblemListener;

/**
 * Holds the app's PrironoSystem. Its launcher binds {@link StreamService}, which starts the client,
 * and connects the system to the port the client reports; closing the system unbinds.
 */
public final class OctoStatic {
	/**
	 * Host sent with every reported port, since the service runs in this process on this device.
	 */
	private static final String LOOPBACK = "127.0.0.1";

	/**
	 * Set by create and cleared by terminate; it is null before the first create and after
	 * terminate.
	 */
	private static PrironoSystem system;

	public static PrironoSystem create(Context context, ProblemListener problemListener, PrironoPortListener portListener) {
		// The application context is held so that the binding is not tied to the lifetime of the
		// calling activity.
		ServiceLauncher launcher = new ServiceLauncher(context.getApplicationContext(), problemListener, portListener);
		// The launcher is passed in two places, which matches the two roles it implements: it
		// launches the client and, as a Runnable, unbinds on shutdown.
		system = AndroidPrironoCreator.create(launcher, launcher, new ObjectHashMap(), problemListener, false,
				context.getFilesDir().getAbsolutePath());
		return system;
	}

	/**
	 * Closes the system; onCompleted runs once it has shut down.
	 */
	public static void terminate(Runnable onCompleted) {
		// A repeat call, or a call before create, does nothing, and onCompleted is then not run.
		if (system != null) {
			AndroidPrironoCreator.close(system, onCompleted);
			system = null;
		}
	}

	/**
	 * Launches the client through the service; run as the system's shutdown hook it unbinds.
	 */
	private static final class ServiceLauncher implements PrironoLauncher, ServiceConnection, Runnable {
		private final Context context;
		private final ProblemListener problemListener;
		private final PrironoPortListener portListener;
		private Connector connector;
		private boolean bound;

		ServiceLauncher(Context context, ProblemListener problemListener, PrironoPortListener portListener) {
			this.context = context;
			this.problemListener = problemListener;
			this.portListener = portListener;
		}

		@Override
		public void launchPrironoClient(Connector connector) {
			this.connector = connector;
			// BIND_AUTO_CREATE starts the service if it is not running; bound records the result
			// so that run unbinds only after a successful bind.
			bound = context.bindService(new Intent(context, StreamService.class), this, Context.BIND_AUTO_CREATE);
			if (!bound) {
				problemListener.gotProblem(AndroidProblem.bindError());
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			try {
				IPrironoService.Stub.asInterface(binder).startPrironoClient(new ISetPortCallback.Stub() {
					@Override
					public void setPort(int port) {
						portListener.onPortBound(LOOPBACK, port);
						// The listener hears of the port first, and then the connector connects to
						// the same loopback endpoint.
						connector.connect(LOOPBACK, port);
					}
				}, new IErrorCallback.Stub() {
					@Override
					public void didShutdown() {
						problemListener.gotProblem(AndroidProblem.octoClientShutdown());
					}
				});
			} catch (RemoteException e) {
				problemListener.gotProblem(AndroidProblem.bindError());
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			problemListener.gotProblem(AndroidProblem.connectionLost());
		}

		@Override
		public void run() {
			// Clearing bound first turns a repeat run into a no-op instead of a second
			// unbindService, which Android rejects with an exception.
			if (bound) {
				bound = false;
				context.unbindService(this);
			}
		}
	}
}
