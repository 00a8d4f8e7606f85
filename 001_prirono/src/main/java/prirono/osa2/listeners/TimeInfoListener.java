package prirono.osa2.listeners;

import prirono.session.TimeInfo;

/**
 * Receives the time info of a stream.
 */
public interface TimeInfoListener {
	/**
	 * Each call carries a complete TimeInfo for the stream.
	 */
	void gotTimeInfo(TimeInfo timeInfo);
}
