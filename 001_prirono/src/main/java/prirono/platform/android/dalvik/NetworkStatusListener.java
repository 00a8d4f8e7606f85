package prirono.platform.android.dalvik;

/**
 * Listeners are registered through NetworkMonitor.addListener.
 */
public interface NetworkStatusListener {

	/**
	 * Called with the new status when the network status changes.
	 * 
	 * {@link NetworkMonitor#addListener(NetworkStatusListener)} registers a listener.
	 */
	public void onStatusChanged(NetworkStatus newStatus);
	
}
