package prirono;

import prirono.collections.KeyIterator;
import prirono.collections.ObjectSet;

/**
 * A component part that runs in a TaskContext and can schedule itself.
 */
public class ScheduledComponent extends ImmediateShutdown implements StartableTask
{
	private Runnable sliceTask; // Task scheduled by scheduleSelf
	private ObjectSet childTasks; // Tasks cancelled on shutdown
	
	@Override
	public final void start()
	{
		// Only the first call from status 10003 runs onStart; later calls do nothing.
		if (code == 10003)
		{
			swapStatus(10000);
			onStart();
		}
	}

	public ScheduledComponent(TaskContext p)
	{
		super(p);
		this.code = 10003;
	}

	/**
	 * Cancels the outstanding scheduled tasks.
	 */
	@Override
	protected void onBeforeShutdown()
	{
		// Cancels only the timed entries of this part's tasks.
		if (childTasks != null)
		{
			final KeyIterator i = childTasks.iterable();
			while (i.hasNext()){
				component.cancel( (Runnable) i.nextKey() );
			}
		}
		if (sliceTask != null)
		{
			component.cancel(sliceTask);
		}
	}

	/**
	 * Schedules this handler delayMs ms into the future. 
	 * @param delayMs the delay in ms into the future.
	 */
	public final void scheduleSelf(final int delayMs)
	{
		if (!isClosed())
		{
			if (sliceTask == null)
			{
				sliceTask = makeRunnable(StatusCode.TIMEOUT);
			}
			component.currentBaseTime();
			component.scheduleDelayed(delayMs, sliceTask);
		}
	}
	
	protected final void post(Runnable task)
	{
		component.scheduleNow(task);
	}
	
	protected void onStart(){}
}
