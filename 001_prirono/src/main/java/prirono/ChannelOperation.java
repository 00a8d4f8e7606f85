package prirono;

import java.util.ArrayList;

/**
 * Base of the operations that work on channels (StreamReader, OperationRead, OperationTunnel).
 * Its state is a status code: 10003 until started, a running code (10000 waits for the channel,
 * 10006 is paused) while it works, and a shutdown code (40001 OK, others failures) once finished.
 * When it finishes, its listeners are removed, cancel() and onComplete() run, and then the tasks
 * offered to it.
 */
public abstract class ChannelOperation implements TaskQueue
{
	public final TaskContext context;
	protected int state = 10003;
	private final ArrayList<Runnable> completionTasks = new ArrayList<Runnable>();
	/**
	 * watched and watchTasks stay parallel: entry i of one belongs to entry i of the other, so
	 * both must be added and removed together.
	 */
	private final ArrayList<StreamChannel> watched = new ArrayList<StreamChannel>();
	private final ArrayList<Runnable> watchTasks = new ArrayList<Runnable>();
	private final ArrayList<StreamChannel> attached = new ArrayList<StreamChannel>();
	/**
	 * sources and actions are parallel the same way; shutdown removes actions.get(i) from
	 * sources.get(i).
	 */
	private final ArrayList<EventSource> sources = new ArrayList<EventSource>();
	private final ArrayList<SourceListener> actions = new ArrayList<SourceListener>();
	private ChangeListener readyListener;
	private Runnable timeoutTask;

	/** Runs the ready listener, or proceeds when none waits, while the channel can take more. */
	private final WriteHandler readyHandler = new WriteHandler() {
		@Override
		public void drain() {
			// A drain that arrives after shutdown must not start another round on a finished
			// operation.
			if (!isRunning())
				return;
			ChangeListener listener = readyListener;
			if (listener != null)
				listener.onStateChanged();
			else
				proceed();
		}
	};

	/** Finishes this operation with the code of a dependency that finished first. */
	private final class DependencyTask implements Runnable
	{
		private final ShutdownStatus dependency;

		DependencyTask(ShutdownStatus dependency) {
			this.dependency = dependency;
		}

		@Override
		public void run() {
			// The dependency's id is its status code, so this operation ends with the same code.
			shutdown(dependency.getId());
		}
	}

	private final Runnable readyTask = new Runnable() {
		@Override
		public void run() {
			// Skips onReady when the operation was shut down between start() and this scheduled
			// run.
			if (isRunning())
				onReady();
		}
	};

	protected ChannelOperation(TaskContext context)
	{
		this.context = context;
	}

	/** Called once started, on the context's thread. By default it proceeds. */
	protected void onReady()
	{
		proceed();
	}

	/** Does the work of one round. */
	protected void proceed() {}

	/** Called once when the operation finishes, after cancel(). */
	protected void onComplete() {}

	/** Releases what the operation holds, when it finishes. */
	protected void cancel() {}

	/** Closes a running operation. */
	public void close()
	{
		shutdown(40001);
	}

	@Override
	public void onFinish()
	{
		close();
	}

	@Override
	public void onResult(ChildShutdown result) {}

	/** Starts the operation: it becomes running and onReady() runs on the context's thread. */
	public final void start()
	{
		if (state != 10003)
			return;
		// Leaving 10003 first makes a second start() return early.
		state = 10000;
		context.scheduleNow(readyTask);
	}

	/** Sets a running state and returns the previous one. */
	protected final int setState(int code)
	{
		int old = state;
		state = code;
		return old;
	}

	protected final boolean complete(int code)
	{
		return shutdown(code);
	}

	/**
	 * Finishes with the given code. Returns false when already finished.
	 */
	public final boolean shutdown(int code)
	{
		// Only the first code counts; later calls change nothing and return false.
		if (StatusMessages.isShutdownCode(state))
			return false;
		// The state is set before anything is released, so offer() refuses new tasks and
		// isRunning() is false from here on.
		state = code;
		if (timeoutTask != null)
			context.cancel(timeoutTask);
		for (int i = 0; i < sources.size(); i++)
			sources.get(i).removeListener(actions.get(i));
		for (StreamChannel channel : attached)
			channel.removeListener(readyHandler);
		sources.clear();
		actions.clear();
		attached.clear();
		for (int i = 0; i < watched.size(); i++)
			watched.get(i).cancel(watchTasks.get(i));
		watched.clear();
		watchTasks.clear();
		// cancel() always runs before onComplete(), and both run before the completion tasks.
		cancel();
		onComplete();
		// The tasks are copied and the list cleared first, so a task that calls cancel(Runnable)
		// does not change the list being iterated.
		Runnable[] tasks = completionTasks.toArray(new Runnable[completionTasks.size()]);
		completionTasks.clear();
		for (Runnable task : tasks)
			task.run();
		return true;
	}

	public final boolean isRunning()
	{
		return StatusMessages.isRunningCode(state);
	}

	/** Finishes this operation with the dependency's code once the dependency finishes. */
	protected final void dependOn(ConnectionMarker dependency)
	{
		// Unlike watch, nothing is kept, so this cannot be undone.
		dependency.offer(new DependencyTask(dependency));
	}

	/** Like dependOn, for a channel that can be unwatched again. */
	protected final void watch(StreamChannel channel)
	{
		Runnable task = new DependencyTask(channel);
		watched.add(channel);
		watchTasks.add(task);
		channel.offer(task);
	}

	protected final void unwatch(StreamChannel channel)
	{
		// indexOf takes the first match; a channel watched twice needs two unwatch calls.
		int i = watched.indexOf(channel);
		if (i >= 0)
		{
			watched.remove(i);
			channel.cancel(watchTasks.remove(i));
		}
	}

	/** Proceeds whenever the channel is ready. */
	protected final void attach(StreamChannel channel)
	{
		// Refused once finished, since shutdown has already removed listeners and would not remove
		// this one; a channel is attached at most once.
		if (isRunning() && !attached.contains(channel))
		{
			attached.add(channel);
			channel.addListener(readyHandler);
		}
	}

	public final void attach(StreamChannel channel, ChangeListener listener)
	{
		// One listener serves every attached channel; a later call replaces an earlier one.
		readyListener = listener;
		attach(channel);
	}

	protected final void detach(StreamChannel channel)
	{
		if (attached.remove(channel))
			channel.removeListener(readyHandler);
	}

	/** Waits until the channel is ready, then tells the listener. */
	protected final void awaitReady(StreamChannel channel, ChangeListener listener)
	{
		attach(channel, listener);
	}

	/** Runs the action whenever the source has data, until this operation finishes. */
	protected final void listen(EventSource source, SourceListener action)
	{
		sources.add(source);
		actions.add(action);
		source.addListener(action);
	}

	/** Finishes with 40105 (timeout) unless finished within the given milliseconds. */
	public final void setTimeout(int millis)
	{
		// Only one timeout is active; a new call replaces the old and counts from now.
		if (timeoutTask != null)
			context.cancel(timeoutTask);
		timeoutTask = new Runnable() {
			@Override
			public void run() {
				shutdown(40105);
			}
		};
		context.scheduleDelayed(millis, timeoutTask);
	}

	/** Runs the task once finished: now, if finished already. */
	public final void setCompletion(Runnable task)
	{
		// offer() returns false once finished, so the task then runs at once on the calling
		// thread.
		if (!offer(task))
			task.run();
	}

	public final void setCallback(Runnable task)
	{
		setCompletion(task);
	}

	@Override
	public final boolean offer(Runnable task)
	{
		if (StatusMessages.isShutdownCode(state))
			return false;
		completionTasks.add(task);
		return true;
	}

	@Override
	public final boolean cancel(Runnable task)
	{
		return completionTasks.remove(task);
	}

	@Override
	public final boolean isBusy()
	{
		return StatusMessages.isShutdownCode(state);
	}

	@Override
	public final TaskContext getComponent()
	{
		return context;
	}

	public final boolean isSuccessful()
	{
		return state == 40001;
	}

	public final String getFailureReason()
	{
		// Null only for 40001; a running operation also gets a description of its running code.
		return isSuccessful() ? null : StatusMessages.describe(state);
	}

	public final String getResultText()
	{
		return StatusMessages.describe(state);
	}

	@Override
	public final int getId()
	{
		return state;
	}

	@Override
	public final Object getPayload()
	{
		// null while running, as a ShutdownStatus payload
		return isClosed() ? StatusMessages.describe(state) : null;
	}

	@Override
	public final String getStatusText()
	{
		return StatusMessages.describe(state);
	}

	@Override
	public final boolean isValid()
	{
		return state == 40001;
	}

	@Override
	public final boolean isClosed()
	{
		return StatusMessages.isShutdownCode(state);
	}

	@Override
	public final boolean isOpen()
	{
		return !isClosed();
	}
}
