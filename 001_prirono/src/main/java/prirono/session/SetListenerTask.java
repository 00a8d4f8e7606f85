package prirono.session;

import prirono.osa2.listeners.PlaybackListener;

/**
 * Replaces the player's PlaybackListener on the player's task queue and logs the call.
 */
public class SetListenerTask implements Runnable {
	final StreamController owner;
	private final PlaybackListener listener;

	@Override
	public void run() {
		StreamController.getCore(owner).logMessage("setListener called",15,"stmplw" );
		StreamController.getCore(owner).streamPlayerListener = listener;
	}

	SetListenerTask(StreamController __owner, PlaybackListener __listener) {
		this.owner = __owner;
		this.listener = __listener;
	}
}
