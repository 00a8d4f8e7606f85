package prirono.osa2.android;

import prirono.session.StreamController;
import prirono.osa2.android.listeners.StreamPlayerListener;
import prirono.osa2.listeners.MultiStreamInfoListener;
import prirono.osa2.listeners.ProblemListener;
import prirono.osa2.listeners.StreamConfigurationListener;
import prirono.osa2.listeners.StreamInfoListener;
import prirono.osa2.listeners.StreamSignalListener;
import prirono.osa2.listeners.TimeInfoListener;
import prirono.osa2.listeners.UMetaDataListener;

/**
 * Represents a Stream Player. Every call is forwarded to the underlying stream controller.
 * 
 * @see PrironoSystem
 * 
 */
public final class StreamPlayer {

	/**
	 * These are the values getStatus returns, 0 through 5.
	 */
	public final static byte STATUS_UNINITIALIZED = 0;
	public final static byte STATUS_INITIALIZING = 1;
	public final static byte STATUS_READY = 2;
	public final static byte STATUS_PLAY_INITIALIZING = 3;
	public final static byte STATUS_PLAYING = 4;
	public final static byte STATUS_CLOSED = 5;

	private StreamController stream;

	/**
	 * Created through {@link PrironoSystem#createStreamPlayer(String)}.
	 */
	protected StreamPlayer(StreamController streamController) {
		// Every method below delegates to this controller; the player keeps no other state.
		stream = streamController;
	}

	/**
	 * Request live playback with the given latency.
	 */
	public void requestPlayLiveWithLatency(long latencyMsecBehind) {
		// For example, 3000 asks for playback three seconds behind live.
		stream.playLatency(latencyMsecBehind);
	}

	/**
	 * Request ondemand playback at a time position.
	 */
	public void requestPlayOndemandTimePosition(long millisecondPosition) {
		stream.playOnDemandTimePosition(millisecondPosition);
	}

	/**
	 * Request ondemand playback at a media time position.
	 */
	public void requestPlayOndemandMediaTimePosition(long offsetInMilliSeconds) {
		stream.playOnDemandTime(offsetInMilliSeconds);
	}

	/**
	 * Request live playback at a time position.
	 */
	public void requestPlayLiveTimePosition(long timePosition) {
		stream.playLiveTime(timePosition);
	}

	/**
	 * Request that a stream is played back as an OndemandStream at a suggested relative offset.
	 * 
	 * @param permilOfTotalDuration
	 *          permil of expected total duration of the stream.
	 */
	public void requestPlayOndemandPermilPosition(int permilOfTotalDuration) {
		// For example, 500 asks for the middle of the stream and 1000 for its end.
		stream.playOnDemandPermil(permilOfTotalDuration);
	}

	/**
	 * Initialize the stream.
	 * 
	 * @param doDownloadCheck
	 *          if download check should be downloaded as part of construction.
	 */
	public void initialize(boolean doDownloadCheck) {

		stream.initialize(doDownloadCheck);
	}

	/**
	 * Request time info of the stream.
	 */
	public void requestTimeInfo(TimeInfoListener callbacks) {
		stream.requestTimeInfo(callbacks);
	}

	/**
	 * Request time info of the stream on the next new frame.
	 */
	public void requestTimeInfoOnNewFrame(TimeInfoListener callbacks) {
		stream.requestTimeInfoOnNewFrame(callbacks);
	}

	/**
	 * Sets the listener of this stream.
	 */
	public void setListener(final StreamPlayerListener ilisteners) {
		// The listener is wrapped so controller events reach it through
		// StreamPlayerListenerAdapter. Each call installs a new wrapper.
		stream.setListener(new StreamPlayerListenerAdapter(this, ilisteners));
	}

	/**
	 * Set a MultiStreamInfo listener
	 */
	public void setMultiStreamInfoListener(MultiStreamInfoListener multiStreamInfoListeners) {
		stream.setMultiStreamInfoListener(multiStreamInfoListeners);
	}

	/**
	 * Set a StreamSignalListener listener
	 */
	public void setStreamSignalListener(StreamSignalListener streamSignalListener) {
		stream.setStreamSignalListener(streamSignalListener);
	}

	public void setStreamInfoListener(StreamInfoListener streamInfoListeners) {
		stream.setStreamInfoListener(streamInfoListeners);
	}

	/**
	 * Set a UMetaData listener (generic metadata).
	 */
	public void setUMetaDataListener(UMetaDataListener uMetaDataListeners) {
		stream.setUMetaDataListener(uMetaDataListeners);
	}

	/**
	 * Set StreamConfigurationListener listener.
	 */
	public void setStreamConfigurationListener(StreamConfigurationListener streamConfigurationListener) {
		stream.setStreamConfigurationListener(streamConfigurationListener);
	}

	/**
	 * Set a ProblemListener listener.
	 */
	public void setProblemListener(ProblemListener problemListener) {
		stream.setProblemListener(problemListener);
	}

	/**
	 * Set an open attribute.
	 */
	public void setOpenAttribute(String latencyConfM, String latencyConfS) {
		stream.setOpenAttribute(latencyConfM, latencyConfS);
	}

	/**
	 * Set an authorization attribute.
	 */
	public void setAuthorization(String authorizationPremarker, String authenticationPreEncodedBase64String) {
		stream.setAuthorization(authorizationPremarker, authenticationPreEncodedBase64String);
	}

	/**
	 * Set a Player Validation
	 */
	public void setPlayerValidation(String playerParams, String playerParamsValue) {
		stream.setValidation(playerParams, playerParamsValue);
	}

	/**
	 * Set an attribute for play.
	 */
	public void setPlayAttribute(String k, String v) {
		stream.setPlayAttribute(k, v);
	}

	/**
	 * Set an octolink option on the link.
	 */
	public void setOctolinkOption(String propardkey, String propardvalue) {
		stream.setOctolinkOption(propardkey, propardvalue);
	}

	/**
	 * Close the stream.
	 */
	public void close(Runnable onCompleted) {
		stream.close(onCompleted);
	}

	/**
	 * Get the octolink of the stream.
	 */
	public String getOctolink() {
		// The octolink is the controller's session name.
		return stream.getSessionName();
	}

	@Override
	public String toString() {
		return stream.toString();
	}

	public void requestPlay() {
		stream.requestStatus();
	}

	public void requestPlayAbort() {
		// Aborting a play request uses close2, which takes no completion callback, unlike close.
		stream.close2();
	}

	/**
	 * Returns the status of the stream, one of the STATUS_ constants.
	 */
	public byte getStatus() {
		return stream.getStatus();
	}

	public String getThumbnailUrlForTimePosition(long timeInMillis) {
		return stream.getTimeString(timeInMillis); // Returns a URL to an image with features of the stream
	}

	public String getThumbnailUrlForLatency(int latency) {
		return stream.getString(latency); // Returns a URL to an image with features of the stream
	}
}
