package prirono;

/**
 * Source of the current time.
 */
public interface TimeSource extends TimestampSource
{
	/**
	 * Shared instance reading the system clock; never frozen.
	 */
	final TimeSource DEFAULT_CLOCK = new SystemTimeSource();
	
	/**
	 * @return the current time 
	 */
	public long now();
	
	public boolean isFrozen();
}
