package prirono.osa2.listeners;

/**
 * Receives the streams and bitrates of a multi-stream and the one being played.
 */
public interface MultiStreamInfoListener {
	/**
	 * The two arrays list the available streams and their bitrates.
	 */
	void gotMultiStreamInfo(String[] streams, int[] bitrates);

	void gotBaseStreamInfo(String stream, int bitrate);
}
