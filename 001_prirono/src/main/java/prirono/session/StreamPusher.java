package prirono.session;

import prirono.osa2.listeners.PushStatusListener;

/**
 * Models a push session.
 */
public final class StreamPusher extends StreamSuperClass {
	private final prirono.session.StreamPushEngine engine;
	private final String tag;

	/**
	 * The engine is created on the parent's core. The tag holds the engine's instance id, so
	 * pushers sharing an octolink still get distinct strings.
	 */
	protected StreamPusher(String octolink, String pushId, String extra, OctoSystem parent) {
		this.engine = new prirono.session.StreamPushEngine(parent.core, octolink, pushId, extra, this);
		this.tag = "STMPUSH-" + this.engine.instanceId + "-" + octolink;
	}
	
	/**
	 * Package-level accessor that the push tasks use to reach the engine.
	 */
	static prirono.session.StreamPushEngine engineOf(StreamPusher pusher) {
		return pusher.engine;
	}
	
	@Override
	public String toString() {
		return tag;
	}
		
	/**
	 * Initializes this push session.
	 */
	public void initialize() {
		// Like the other public methods, this only schedules a task on the engine's task context.
		// The work runs later, not before this returns.
		getEngine().component.scheduleMT(new PusherInitializeTask(this));
	}

	/**
	 * Explicitly requests a push status.
	 * @param listener the object to notify of the answer.
	 */
	public void requestPushStatus(PushStatusListener listener) {
		this.engine.component.scheduleMT(new RequestPushStatusTask(this, listener));
	}

	/**
	 * Sets an Octolink option on the current session.
	 * @param name the option to change
	 * @param value the value to assign
	 * @see prirono.session.StreamPushEngine#setOctolinkOption
	 */
	public void setOctolinkOption(String name, String value) {
		this.engine.component.scheduleMT(new SetOctolinkOptionTask(this, name, value));
	}
	
	/**
	 * Sets an option on the media source url.
	 * @param name the option to change
	 * @param value the value to assign
	 * @see prirono.session.StreamPushEngine#setPushAttribute
	 */
	public void setMediaSourceUrlOption(String name, String value) {
		this.engine.component.scheduleMT(new SetMediaSourceOptionTask(this, name, value));
	}

	@Override
	protected StreamSession getEngine() {
		return this.engine;
	}

	public String getOctolink() {
		return this.engine.sourceName;
	}
}
