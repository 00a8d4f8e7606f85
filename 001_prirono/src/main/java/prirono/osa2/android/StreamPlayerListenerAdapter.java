package prirono.osa2.android;

import prirono.osa2.android.listeners.StreamPlayerListener;
import prirono.osa2.listeners.PlaybackLifecycleListener;
import prirono.osa2.listeners.StreamControllerListener;

/**
 * Forwards the events of the stream controller to a {@link StreamPlayerListener}.
 * 
 */
public class StreamPlayerListenerAdapter implements StreamControllerListener {

	private final StreamPlayerListener listener;
	final StreamPlayer player;

	StreamPlayerListenerAdapter(StreamPlayer player, StreamPlayerListener listener) {
		this.player = player;
		this.listener = listener;
	}

	@Override
	public void forwardOnDemandDuration(final long duration) {
		listener.gotNewOnDemandStreamDuration(duration);
	}

	@Override
	public void forwardResolvedNativeSeek(final boolean success, final String reason) {
		listener.resolvedNativeSeek(success, reason);
	}

	@Override
	public void forwardResolvedNoSeek(final boolean success, final String reason) {
		listener.resolvedNoSeek(success, reason);
	}

	@Override
	public void forwardResolvedOsaSeek(final boolean success, final long headTail, final String reason) {
		listener.resolvedOsaSeek(success, headTail, reason);
	}

	@Override
	public void forwardUrl(final String gotUrl, final long contentDuration, final PlaybackLifecycleListener gotLifecycle) {
		// The lifecycle listener is wrapped so media player events reach it. A new wrapper is
		// created for every URL delivered.
		listener.gotUrl(gotUrl, contentDuration, new MediaPlaybackAdapter(this, gotLifecycle));
	}
}
