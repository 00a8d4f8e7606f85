package prirono;

import prirono.collections.HashArraySet;
import prirono.collections.KeyIterator;

/**
 * Holds runnables until this queue is run, then runs them once.
 * Runnables registered after that are run right away.
 */
public final class RunnableQueue implements Runnable
{
	/**
	 * Becomes null once run; from then on register and registerOnce run the runnable at once.
	 */
	private HashArraySet pending = new HashArraySet(4);

	/**
	 * Unregister a previously registered runnable that has not been run yet.
	 * @param ramfin the runnable to remove
	 * @return the result of the removal, false if the queue has already run
	 */
	public boolean unregister(final Runnable ramfin)
	{
		// Returns false once the queue has run.
		boolean result = false;
		if (ramfin == null)
		{
			Assert.checkSoft(false, "Asked to unregister a null pointer?");
		}

		if (pending != null)
		{
			result = pending.removeKey(ramfin);
		}
		return result;
	}

	/**
	 * Adds at the front, so runnables added here run before earlier ones. Returns false when the
	 * runnable was run right away.
	 */
	public boolean register(final Runnable ramfin)
	{
		boolean result = false;
		if (ramfin == null)
		{
			Assert.check(false, "Cannot add an null as runnable");
		}

		if (pending == null)
		{
			ramfin.run();
		}
		else
		{
			result = pending.addFirst(ramfin);
		}
		return result;
	}

	@Override
	public void run()
	{
		if (pending != null)
		{
			if (pending.isEmpty())
			{
				// pending is cleared before anything runs, so a runnable registered during the run
				// is run at once instead of being dropped.
				pending = null;
			}
			else
			{
				if (pending.size()==1)
				{
					final Runnable r = (Runnable) pending.first();
					pending = null;
					r.run();
				}
				else
				{
					final KeyIterator i = pending.orderedIterator();
					pending = null;
					while (i.hasNext())
					{
						final Runnable ramfin = (Runnable) i.nextKey();
						ramfin.run();

					}
				}

			}
		}
	}

	/**
	 * Adds a runnable at the end, or runs it if the queue has already run.
	 * @param ramfin the runnable to add
	 * @return the result of the add, false if it was run right away
	 */
	public boolean registerOnce(final Runnable ramfin)
	{
		boolean result = false;
		if (ramfin == null)
		{
			Assert.check(false, "Cannot add an null pointer as runnable");
		}

		if (pending == null)
		{
			ramfin.run();
		}
		else
		{
			result = pending.addLast(ramfin);
		}
		return result;
	}

	/**
	 * Returns true once this queue has run.
	 * @return True if run
	 */
	public boolean isDrained()
	{
		return pending == null;
	}
}
