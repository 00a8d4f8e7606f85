package prirono;

/**
 * Clears the selector of the owner's factory if it is still the given one and
 * then wakes that selector.
 */
public class ConnectionCheckTask implements Runnable
{
	final SelectorThread owner;
	private final PositionedSource toCheck;
	@Override
	public void run()
	{
		// Check and clear under the factory lock so a selector set in the meantime is not cleared.
		synchronized (SelectorThread.getFactory(owner).lock)
		{
			if (TcpSelector.selectorOf(SelectorThread.getFactory(owner)) != toCheck)
				return;
			TcpSelector.clearSelector(SelectorThread.getFactory(owner), toCheck);
		} // sync
		// Woken outside the lock; it is skipped when the selector was already replaced.
		toCheck.copy();
	}
	ConnectionCheckTask(SelectorThread owner, PositionedSource toCheck)
	{
		this.owner = owner;
		this.toCheck = toCheck;
	}
}
