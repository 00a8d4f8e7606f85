package prirono.osa2.listeners;

/**
 * Receives the start-up progress of a system or stream.
 */
public interface ProgressListener {
	/**
	 * SetStreamProgressListenerTask installs one on the engine, replacing any earlier listener.
	 */
	void gotProgress(int progress);
}
