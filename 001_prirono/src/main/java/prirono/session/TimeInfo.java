package prirono.session;

import prirono.io.IsoDateTimeValue;

/**
 * General time info
 */
public class TimeInfo {
	/**
	 * Are we viewing a Live or an OnDemand session?
	 */
	public final boolean isLive;
	/**
	 * The wall clock.
	 */
	public final long wallClock;
	/**
	 * The current position in the stream.
	 */
	public final long current;
	
	protected TimeInfo(boolean isLive, long wallClock, long current) {
		this.isLive = isLive;
		this.wallClock = wallClock;
		this.current = current;
	}
	
	/**
	 * Returns a formatted description of the time information.
	 */
	@Override
	public final String toString() {
		// Only the live flag and the wall clock are shown. The current position is left out.
		return "TimeInfo: " + (isLive ? "Live" : "Ond") + ", clock: " + new IsoDateTimeValue(wallClock);
	}
}
