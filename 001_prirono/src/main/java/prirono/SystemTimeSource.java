package prirono;

/**
 * Time source backed by the system clock.
 */
public class SystemTimeSource implements TimeSource
{
	@Override
	public long getTimestamp()
	{
		return now();
	}

	SystemTimeSource()
	{
	}

	@Override
	public long now()
	{
		return OctoClock.systemMillis();
	}

	@Override
	public boolean isFrozen() {
		return false;
	}

	
}
