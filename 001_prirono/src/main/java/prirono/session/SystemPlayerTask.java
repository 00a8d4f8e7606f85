/*
 * When run, removes its StreamSession from the core's player set, so openSystem no longer starts a
 * session for it.
 */
package prirono.session;

public class SystemPlayerTask implements Runnable {
	final OctoSystemCore owner;
	private final StreamSession session;

	SystemPlayerTask(OctoSystemCore __owner, StreamSession __session) {
		this.owner = __owner;
		this.session = __session;
	}

	@Override
	public void run() {
		// player finished, remove it from our set
		OctoSystemCore.getPlayerMap(owner).removeKey(session);
	}
}
