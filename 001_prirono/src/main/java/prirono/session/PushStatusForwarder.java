/*
 * Reply listener that turns each session status reply into one gotPushStatus call carrying the
 * status state and its text description.
 */
package prirono.session;

import prirono.osa2.listeners.PushStatusListener;

/**
 * Forwards a push status reply to a PushStatusListener.
 *
 */
public class PushStatusForwarder implements ProbeReplyListener {
	final StreamPushEngine engine;
	private final PushStatusListener listener;
	
	PushStatusForwarder(StreamPushEngine engine, PushStatusListener listener) {
		this.engine = engine;
		this.listener = listener;
	}
	
	@Override
	public void onReply(SessionStatus status) {
		this.listener.gotPushStatus(status.getState(), status.describe());
	}
}
