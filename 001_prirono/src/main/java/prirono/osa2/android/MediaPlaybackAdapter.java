/*
 * Turns media player playback callbacks into stream start and stop events.
 * StreamPlayerListenerAdapter.gotNewUrl creates one per new URL, wrapping the lifecycle listener
 * that the stream controller supplied.
 */
package prirono.osa2.android;

import prirono.osa2.android.listeners.MediaPlayerListener;
import prirono.osa2.listeners.StreamStartStopListener;

/**
 * Routes the MediaPlayerListener events to a {@link StreamStartStopListener}.
 * 
 */
public class MediaPlaybackAdapter implements MediaPlayerListener {

	final StreamPlayerListenerAdapter parent;
	private final StreamStartStopListener listener;

	MediaPlaybackAdapter(StreamPlayerListenerAdapter aParent, StreamStartStopListener aListener) {
		parent = aParent;
		listener = aListener;
	}

	/**
	 * Start and completion are forwarded one to one and no state is kept, so each repeated
	 * callback reaches the listener again.
	 */
	@Override
	public void onMediaPlaybackStarted() {
		listener.eventStreamStart();
	}

	@Override
	public void onMediaPlaybackCompleted() {
		listener.eventStreamStop();
	}
}
