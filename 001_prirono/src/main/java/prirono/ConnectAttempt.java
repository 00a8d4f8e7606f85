/*
 * Ties one socket operation to a TcpSelector. The constructor adds it to the manager's key set
 * and, when a selector exists, opens a handler on it and attaches itself. finish records the first
 * outcome, leaves the key set, releases the handler and factory, then runs the callbacks. The
 * status getters all derive their answers from that outcome.
 */
package prirono;

/**
 * Socket operation registered with a TcpSelector. It records a single outcome,
 * releases its selection handler and runs its callbacks when it finishes.
 */
public abstract class ConnectAttempt extends InterestHandler implements AsyncResult
{
	final TcpSelector manager;
	ShutdownReason    outcome = null;
	private final RunnableQueue callbacks = new RunnableQueue();
	private final ConnectionHandle factory;
	AbstractOperation    handler;
	ConnectAttempt(TcpSelector manager, ConnectionHandle factory)
	throws PrironoIoException
	{
		super(manager.component);
		this.manager = manager;
		this.factory = factory;
		factory.setOpen(false);
		synchronized (manager.lock)
		{
			// A running manager rejects the attempt: the factory is triggered and the exception is
			// thrown before anything is registered.
			if (manager.running)
			{
				factory.trigger();
				throw new PrironoIoException();
			}
			// Registered before the handler is opened; a failure below removes this attempt
			// from the key set again.
			manager.keySet.add(this);
			if (TcpSelector.selectorOf(manager) != null)
			{
				if (!manager.processing)
					TcpSelector.selectorOf(manager).copy();
				handler = factory.openWith(TcpSelector.selectorOf(manager));
				// A null handler undoes the key-set entry, so the failed attempt does not stay
				// registered.
				if (handler == null)
				{
					manager.keySet.removeKey(this);
					factory.trigger();
					throw new PrironoIoException();
				}
				handler.setAttachment(this);
			}
		} // sync
	}
	/**
	 * Stores the first outcome only; later calls are ignored.
	 */
	final void finish(ShutdownReason outcome)
	{
		if (this.outcome == null)
		{
			this.outcome = outcome;
			synchronized (manager.lock)
			{
				manager.keySet.removeKey(this);
			} // sync
			reset();
			if (handler != null)
			{
				handler.trigger();
			}
			factory.trigger();
			callbacks.run();
		}
	}
	/**
	 * Releases the old handler first, then opens a new one on the manager's current selector; if
	 * openWith returns null, handler stays null and later interest changes are not passed on.
	 */
	final void rebind()
	{
		if (handler != null)
		{
			handler.trigger();
		}
		handler = factory.openWith(TcpSelector.selectorOf(manager));
		if (handler != null)
		{
			handler.setAttachment(this);
			handler.advance(getInterest());
		}
	}
	@Override
	protected final void onInterestChanged(int newInterest)
	{
		if (handler != null)
		{
			handler.advance(newInterest);
			// The selector is woken only outside the manager's processing pass.
			if (!manager.processing)
				TcpSelector.wakeSelector(manager);
		}
	}
	/**
	 * Overwrites any outcome with code 40036 and runs the callbacks, but unlike finish leaves the
	 * key set, handler and factory alone.
	 */
	public final void fail()
	{
		outcome = StatusFactory.reasonByCode(40036);
		callbacks.run();
	}
	@Override
	public final boolean amPerpetual()
	{
		return false;
	}
	@Override
	public final boolean addCallback(Runnable cb)
	{
		return callbacks.register(cb);
	}
	@Override
	public final boolean removeCallback(Runnable cb)
	{
		return callbacks.unregister(cb);
	}
	@Override
	public final boolean hasCallbacks()
	{
		return !callbacks.isDrained();
	}
	@Override
	public final Object getResult()
	{
		return outcome;
	}
	@Override
	public final String getStatusText()
	{
		return outcome == null ? "Running" : outcome.getPayload().toString();
	}
	@Override
	public final int getStatusCode()
	{
		return outcome == null ? 10000 : outcome.getCode();
	}
	@Override
	public final void abort(ChildShutdown result)
	{
		finish(result);
	}
	@Override
	public final boolean isPending()
	{
		return outcome == null;
	}
	@Override
	public final boolean isFinished()
	{
		return outcome != null;
	}
}
