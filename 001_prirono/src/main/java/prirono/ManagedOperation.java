package prirono;

import prirono.collections.KeyIterator;
import prirono.collections.ObjectSet;

/**
 * Operation that starts subtasks as its children. Runnables scheduled through
 * scheduleAfter are cancelled whenever the state changes; onStart() is the hook
 * run when the operation is started.
 */
public abstract class ManagedOperation extends ShutdownCoordinator implements StartableTask
{
	private final ObjectSet pending = new ObjectSet(7);
	private Object claimedBy;

	public final TaskContext getContext()
	{
		return component;
	}

	/**
	 * Keeps a child: it is stopped when this operation shuts down, and its end shuts this one
	 * down.
	 */
	public final boolean track(TaskQueue child)
	{
		return registerAndAddChild(child);
	}

	/** Runs the task when this operation begins to shut down. */
	public final void addShutdownTask(Runnable task)
	{
		addStopTask(task);
	}

	/** Runs the task once this operation has shut down. */
	public final void addCleanupTask(Runnable task)
	{
		offer(task);
	}

	/** Claims the operation for one owner; false when it was claimed already. */
	public final boolean claim(Object owner)
	{
		if (claimedBy != null)
			return false;
		claimedBy = owner;
		return true;
	}

	public final boolean fail(int code)
	{
		return shutdownWithCode(code);
	}

	public final boolean failFrom(ShutdownStatus status, String description)
	{
		return takeOverStatus(status, description);
	}

	/**
	 * The operation has its result. The status comes with the shutdown that goes with it
	 * (a blocking operation's outcome, a session's close), so nothing changes here.
	 */
	public void onResult(Object result)
	{
	}
	@Override
	protected final Object computeStatus(int nuCode, Object reason)
	{
		// Any state change cancels every runnable queued through scheduleAfter.
		KeyIterator it = pending.iterable();
		while (it.hasNext())
			component.cancel((Runnable) it.nextKey());
		return super.computeStatus(nuCode, reason);
	}
	protected final void launch(StartableTask subtask, Runnable onCompletion,
			Runnable onError)
	{
		// The subtask is a child before it starts, so a change of this operation's state reaches
		// it.
		checkOwner();
		addChild(subtask);
		/*
		 * notify when the subtask completes
		 */
		subtask.offer(new ResultDispatcher(this, subtask, onCompletion, onError));
		// The callback is added before start, so a subtask that finishes at once still reports
		// back.
		subtask.start();
	}
	protected final void launchSimple(StartableTask subtask, Runnable task)
	{
		launch(subtask, task, reasonRunnable((ShutdownStatus) subtask));
	}
	protected void onStart() {}
	@Override
	public final void start()
	{
		if (isClosed())
			return;
		// 10003 is the not-started state set in the constructor; any other previous state
		// means a repeat start.
		if (isStarted() || swapStatus(10000) != 10003)
		{
			EngineLog.logInfo("Operation started twice", 5, "EvtOperation");
			return;
		}
		onStart();
	}
	protected final void scheduleAfter(long relTime, Runnable op)
	{
		// Nothing is scheduled after finishing, since a later state change would not cancel it.
		if (isClosed())
			return;
		pending.add(op);
		component.scheduleDelayed(relTime, op);
	}
	public ManagedOperation(TaskContext scheduler)
	{
		super(scheduler);
		swapStatus(10003);
	}
	public final boolean isStarted()
	{
		return code != 10003;
	}
	static ChildShutdown resultOf(ManagedOperation m)
	{
		return m.getChildShutdown();
	}
}
