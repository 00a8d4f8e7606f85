/*
 * Names the active network, as UrlMacros uses it for %CONN%: its subtype name when non-empty,
 * otherwise its type name, or OFFLINE when no network is active.
 */
package de.obvovan.vap.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

    public NetworkUtils() {}
    
    public static String getNetworkType(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        String type = "OFFLINE";
        if (info != null) {
            type = info.getSubtypeName();
            if (type == null || type.length() == 0) {
                type = info.getTypeName();
            }
        }
        
        return type;
    }
}
