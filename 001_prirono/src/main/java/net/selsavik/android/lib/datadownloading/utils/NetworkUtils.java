/*
 * Static connectivity checks over the ConnectivityManager: isOnline reports whether the active
 * network is connected, and isWifiConnected whether the Wi-Fi network is.
 */
package net.selsavik.android.lib.datadownloading.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isOnline(Context context) {
        // A null context counts as offline; isWifiConnected has no such guard.
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = manager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, which also counts as offline.
        if (ni == null) {
            return false;
        } else {
            return ni.isConnected();
        }
    }

    /**
     * Is true only if the wifi is connected.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return ni != null && ni.isConnected();
    }
}
