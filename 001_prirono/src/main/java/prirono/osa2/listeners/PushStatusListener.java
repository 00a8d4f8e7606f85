package prirono.osa2.listeners;

/**
 * Receives the status of a push.
 */
public interface PushStatusListener {
	/**
	 * StreamPushEngine passes the state "error" with a readable description when not running.
	 */
	void gotPushStatus(String state, String description);
}
