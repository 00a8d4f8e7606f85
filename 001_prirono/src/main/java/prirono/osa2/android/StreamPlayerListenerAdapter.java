/*
 * Sits between the stream controller and the application's StreamPlayerListener.
 * StreamPlayer.setListener wraps the application listener in one of these and hands it to the
 * controller, which then calls the PlaybackListener methods below. Each call is passed straight
 * on, and gotDuration becomes gotNewOnDemandStreamDuration.
 */
package prirono.osa2.android;

import prirono.osa2.android.listeners.StreamPlayerListener;
import prirono.osa2.listeners.StreamStartStopListener;
import prirono.osa2.listeners.PlaybackListener;

/**
 * Forwards the events of the stream controller to a {@link StreamPlayerListener}.
 * 
 */
public class StreamPlayerListenerAdapter implements PlaybackListener {

	private final StreamPlayerListener listener;
	final StreamPlayer player;

	StreamPlayerListenerAdapter(StreamPlayer player, StreamPlayerListener listener) {
		this.player = player;
		this.listener = listener;
	}

	@Override
	public void gotDuration(final long duration) {
		listener.gotNewOnDemandStreamDuration(duration);
	}

	@Override
	public void resolvedNativeSeek(final boolean success, final String reason) {
		listener.resolvedNativeSeek(success, reason);
	}

	@Override
	public void resolvedNoSeek(final boolean success, final String reason) {
		listener.resolvedNoSeek(success, reason);
	}

	@Override
	public void resolvedOsaSeek(final boolean success, final long headTail, final String reason) {
		listener.resolvedOsaSeek(success, headTail, reason);
	}

	/**
	 * The lifecycle listener is wrapped in a MediaPlaybackAdapter, so the application's media
	 * player reports playback start and completion back to the stream controller through the
	 * MediaPlayerListener interface.
	 */
	@Override
	public void gotNewUrl(final String gotUrl, final long contentDuration, final StreamStartStopListener gotLifecycle) {
		listener.gotUrl(gotUrl, contentDuration, new MediaPlaybackAdapter(this, gotLifecycle));
	}
}
