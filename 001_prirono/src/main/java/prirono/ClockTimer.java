package prirono;

/**
 * Timer backed by the system clock in milliseconds.
 */
public final class ClockTimer extends AbstractNonLogging
{
	@Override
	public long currentTime()
	{
		// Milliseconds from the system clock.
		return OctoClock.systemMillis();
	}
	@Override
	public void trigger()
	{
		// ignore
	}
}
