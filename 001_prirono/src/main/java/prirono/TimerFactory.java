/*
 * Hands every stack the same shared ClockTimer and ignores the stack argument.
 */
package prirono;

public class TimerFactory implements TimerProvider
{
	final AbstractNonLogging timer = new ClockTimer();
	TimerFactory()
	{
	}@Override
	public AbstractNonLogging getTimer(SessionContext stack)
	{
		return timer;
	}
}
