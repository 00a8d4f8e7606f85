package prirono.session;

/** 
 * Logs the stop event, marks the url as stopped and runs its stop action.
 */
public class StopEventTask implements Runnable {

	final UrlPlaying owner;
	
	@Override
	public void run() {
		UrlPlaying.getSessionOwner(this.owner).log("UrlPlaying.eventStreamStop() called. ", 20);
		// The url is marked stopped before the stop action runs, so the action sees isStopped() as
		// true.
		prirono.session.UrlPlaying.setStopped(this.owner, true);
		if (this.owner.stopAction != null) {
			this.owner.stopAction.run();
		}
	}
	
	StopEventTask(UrlPlaying owner) {
		this.owner = owner;
	}
}
