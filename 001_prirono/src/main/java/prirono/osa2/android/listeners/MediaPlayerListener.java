package prirono.osa2.android.listeners;

/**
 * Told by the app when its media player starts and completes a url.
 */
public interface MediaPlayerListener {
	/**
	 * Both calls refer to the url handed over with this listener.
	 */
	void onMediaPlaybackStarted();

	void onMediaPlaybackCompleted();
}
