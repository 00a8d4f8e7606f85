package prirono.osa2.listeners;

/**
 * Told when the media of a url starts and stops playing.
 */
public interface StreamStartStopListener {
	/**
	 * PullStreamSession hands one to the sink along with each new url.
	 */
	void eventStreamStart();

	void eventStreamStop();
}
