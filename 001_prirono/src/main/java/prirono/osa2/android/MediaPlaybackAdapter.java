package prirono.osa2.android;

import prirono.osa2.android.listeners.MediaPlayerListener;
import prirono.osa2.listeners.PlaybackLifecycleListener;

/**
 * Routes the MediaPlayerListener events to a {@link PlaybackLifecycleListener}.
 * 
 */
public class MediaPlaybackAdapter implements MediaPlayerListener {

	final StreamPlayerListenerAdapter parent;
	private final PlaybackLifecycleListener listener;

	MediaPlaybackAdapter(StreamPlayerListenerAdapter aParent, PlaybackLifecycleListener aListener) {
		parent = aParent;
		listener = aListener;
	}

	/**
	 * Only start and completion are forwarded; the parent is held but not used by these methods.
	 */
	@Override
	public void onMediaPlaybackStarted() {
		listener.onPlaybackStarted();
	}

	@Override
	public void onMediaPlaybackCompleted() {
		listener.onPlaybackCompleted();
	}
}
