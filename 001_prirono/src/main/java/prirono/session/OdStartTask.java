/*
 * Runnable that calls PlaySession.tryReleaseNext on its owning play session.
 */
package prirono.session;

public class OdStartTask implements Runnable {
	final PlaySession owner;

	OdStartTask(PlaySession playSession) {
		this.owner = playSession;
	}

	@Override
	public void run() {
		PlaySession.tryReleaseNext(this.owner);
	}
}
