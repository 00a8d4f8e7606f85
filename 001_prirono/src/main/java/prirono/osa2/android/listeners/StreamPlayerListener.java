package prirono.osa2.android.listeners;

/**
 * Receives the seek resolution, on-demand duration and playable urls of a StreamPlayer.
 */
public interface StreamPlayerListener {
	/**
	 * Only the OSA seek carries a start position; the other two pass just the url.
	 */
	void resolvedOsaSeek(boolean asPlanned, long seekStartPosition, String streamUrl);

	void resolvedNativeSeek(boolean asPlanned, String streamUrl);

	void resolvedNoSeek(boolean asPlanned, String streamUrl);

	void gotNewOnDemandStreamDuration(long duration);

	/**
	 * The listener is told when the media player starts and completes the url.
	 */
	void gotUrl(String url, long startTime, MediaPlayerListener listener);
}
