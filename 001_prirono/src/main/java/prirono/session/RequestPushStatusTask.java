/*
 * Queued task that logs through the pusher's engine and then asks that same engine to report the
 * push status to the listener captured at construction.
 */
package prirono.session;

import prirono.osa2.listeners.PushStatusListener;

/**
 * Requests a push status from the push engine.
 *
 */
public class RequestPushStatusTask implements Runnable {
	final StreamPusher pusher;
	private final PushStatusListener listener;
	@Override
	public void run() {
		StreamPusher.engineOf(this.pusher).logMessage("requestPushStatus called", 15, "stmpush");
		StreamPusher.engineOf(this.pusher).reportPushStatus(this.listener);
	}
	RequestPushStatusTask(StreamPusher pusher, PushStatusListener listener) {
		this.pusher = pusher;
		this.listener = listener;
	}
}
