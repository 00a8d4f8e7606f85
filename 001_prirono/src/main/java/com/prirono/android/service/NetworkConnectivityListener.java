/*
 * Keeps the latest active-network status and pushes each new one to registered listeners.
 * startListening reads the status once and registers a receiver whose connectivity broadcasts run
 * on the given handler's thread. Each broadcast rereads the status, stores it, then calls every
 * listener. getNetworkStatus returns the stored value from any thread.
 */
package com.prirono.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import prirono.platform.android.dalvik.NetworkMonitor;
import prirono.platform.android.dalvik.NetworkStatus;
import prirono.platform.android.dalvik.NetworkStatusListener;

/**
 * Follows the connectivity broadcasts on the handler's thread and tells the client session of
 * each change of the active network.
 */
public class NetworkConnectivityListener implements NetworkMonitor {
	private final Handler handler;
	/**
	 * Copy-on-write, so a listener added from another thread while a broadcast loops over the list
	 * cannot cause a ConcurrentModificationException.
	 */
	private final List<NetworkStatusListener> listeners = new CopyOnWriteArrayList<NetworkStatusListener>();
	/**
	 * Volatile because it is written on the handler's thread and read from others; it holds an
	 * empty status until startListening reads the real one.
	 */
	private volatile NetworkStatus status = new NetworkStatus();
	private Context context;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			status = readStatus(c);
			for (NetworkStatusListener l : listeners) {
				l.onStatusChanged(status);
			}
		}
	};

	public NetworkConnectivityListener(Handler handler) {
		this.handler = handler;
	}

	public void startListening(Context context) {
		this.context = context;
		// Read before registering, so the status is current even before the first broadcast
		// arrives.
		status = readStatus(context);
		context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), null, handler);
	}

	/**
	 * Called on the main thread.
	 */
	public void stopListeningMT() {
		// context doubles as the registered flag, so a repeated stop, or a stop before start, does
		// nothing.
		if (context != null) {
			context.unregisterReceiver(receiver);
			context = null;
		}
	}

	@Override
	public NetworkStatus getNetworkStatus() {
		return status;
	}

	@Override
	public void addListener(NetworkStatusListener l) {
		listeners.add(l);
	}

	/**
	 * All fields stay null while no network is active.
	 */
	private static NetworkStatus readStatus(Context c) {
		NetworkStatus s = new NetworkStatus();
		NetworkInfo info = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info != null) {
			s.state = info.getState().name();
			s.detailedState = info.getDetailedState().name();
			s.type = info.getTypeName();
			s.subtype = info.getSubtypeName();
		}
		return s;
	}
}
