/*
 * Reacts to network loss by asking the owning activity to show its splash when stale, unless a
 * retry happened within the last 15 seconds. The other callbacks are no-ops.
 */
package de.renmezo.seventv.core;

import de.renmezo.seventv.activities.MegaBaseActivity;

import net.selsavik.android.lib.datadownloading.utils.AbstractNetworkChangeReceiver;

public class NetworkChangeReceiver extends AbstractNetworkChangeReceiver
{
    private MegaBaseActivity activity;

    /**
     * Static, so the value is shared by every receiver. Stays 0 until it is set elsewhere.
     */
    public static long lastRetryMillis = 0;

    public NetworkChangeReceiver(MegaBaseActivity activity)
    {
        this.activity = activity;
    }

    @Override public void onNetworkChanged(boolean isConnected)
    {
        if (!isConnected)
        {
            // Only react if the last retry is at least 15 seconds ago
            if (System.currentTimeMillis() - lastRetryMillis >= 15000L)
            {
                activity.showSplashIfStale();
            }
        }
    }

    @Override
    public void onNetworkChanged(boolean isConnected, boolean isMobile, boolean isRoaming)
    {
        // Nothing to do
    }

    @Override public void onWifiChanged(boolean enabled)
    {
        // Nothing to do
    }
}
