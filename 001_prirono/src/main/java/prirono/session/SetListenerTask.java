package prirono.session;

import prirono.osa2.listeners.StreamPlayerListener;

/**
 * Replaces the player's StreamPlayerListener on the player's task queue and logs the call.
 */
public class SetListenerTask implements Runnable {
	final StreamController owner;
	private final StreamPlayerListener listener;

	@Override
	public void run() {
		StreamController.getCore(owner).logMessage("setListener called",15,"stmplw" );
		StreamController.getCore(owner).streamPlayerListener = listener;
	}

	SetListenerTask(StreamController __owner, StreamPlayerListener __listener) {
		this.owner = __owner;
		this.listener = __listener;
	}
}
