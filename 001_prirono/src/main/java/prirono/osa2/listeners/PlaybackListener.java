package prirono.osa2.listeners;

/**
 * Receives the duration, seek resolution and urls of a stream player.
 */
public interface PlaybackListener {
	void gotDuration(long duration);

	void resolvedOsaSeek(boolean asPlanned, long seekStartPosition, String streamUrl);

	void resolvedNoSeek(boolean asPlanned, String streamUrl);

	void resolvedNativeSeek(boolean asPlanned, String streamUrl);

	/**
	 * The listener is told when the media at the url starts and stops.
	 */
	void gotNewUrl(String url, long startPosition, StreamStartStopListener listener);
}
