package prirono.platform.android.dalvik;

/**
 * Reports the current connection status as a {@link NetworkStatus} and notifies
 * registered listeners about changes in it.
 */
public interface NetworkMonitor {

	/**
	 * Returns the current status; the result is sent as the first nwstatus message.
	 */
	public NetworkStatus getNetworkStatus();
	
	public void addListener(NetworkStatusListener l);
}
