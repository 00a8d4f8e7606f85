package net.selsavik.android.lib.datadownloading.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Abstract receiver which observes changes of the network connectivity. You can register a receiver object by using
 * {@link #getIntentFilter()} inside your receiver object context before by {@link Context#registerReceiver(BroadcastReceiver, IntentFilter)}.
 * <p>
 * The declared methods inside this abstract class define the observation of the different possible connected networks. So it is
 * possible that an app declares an observer which only asks for WIFI connections or Network connections or one that observes both.
 * </p>
 * 
 */
public abstract class AbstractNetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Action string for having the intent filter observe network changes.
     */
    private static final String ANDROID_CONNECT_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE"; //$NON-NLS-1$

    /**
     * Creates an intent filter for observing network connection changes.
     * 
     * @return An intent filter for observing network connection changes.
     */
    public static IntentFilter getIntentFilter() {
        // The filter holds only the connectivity-change action. The receiver is called only after
        // it is registered with this filter.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ANDROID_CONNECT_CHANGE);
        return intentFilter;
    }

    /**
     * Internal helper method which determines whether the given network info specified some sort of connection or not.
     * 
     * @param info
     *            The network info which may specifying a connected network.
     * @return True if the network is connected, otherwise false.
     */
    private static boolean isNetworkAvailable(NetworkInfo info) {
        // A missing network info counts as not connected.
        return info != null ? info.isConnected() : false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Each broadcast calls onNetworkChanged(boolean), then onWifiChanged, then the
        // three-argument onNetworkChanged, always in that order.
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        // getNetworkInfo returns null when the device has no network of that type; such a type is
        // reported as unavailable.
        NetworkInfo wifi = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (activeNetwork != null) {
            onNetworkChanged(activeNetwork.isConnected());
        } else {
            // With no active network, subclasses are still told the network is unavailable.
            onNetworkChanged(false);
        }
        if (wifi != null) {
            onWifiChanged(wifi.isConnected());
        } else {
            onWifiChanged(false);
        }
        // The three-argument callback is skipped when there is no active network. A subclass
        // relying only on it does not hear about that case.
        if (activeNetwork != null) {
            // Wifi and mobile are checked independently of which one is active, so both flags may
            // be true at once.
            onNetworkChanged(activeNetwork.isConnected(), isNetworkAvailable(wifi), isNetworkAvailable(mobile));
        }

    }

    /**
     * This method is used for indicating if a Wifi connection is available.
     * 
     * @param available
     *            True if the Wifi connection is available, otherwise false.
     */
    public abstract void onWifiChanged(boolean available);

    /**
     * This method is used for indicating if a network is available.
     * 
     * @param available
     *            True if the active network is connected, otherwise false.
     */
    public abstract void onNetworkChanged(boolean available);

    /**
     * This method is used for indicating if a network is available.
     * 
     * @param available
     *            True if a network connection is available, otherwise false.
     * @param availableWifi
     *            True if a Wifi network connection is available, otherwise false.
     * @param availableMobile
     *            True if a mobile network connection is available, otherwise false.
     */
    public abstract void onNetworkChanged(boolean available,
            boolean availableWifi, boolean availableMobile);

}
