package prirono;

import prirono.io.BinaryUnits;
import prirono.io.CharBuilder;
import prirono.io.DateFormatUtil;
import prirono.io.ImmediateQueue;
import prirono.io.PriorityQueues;
import prirono.io.RefCounter;
import prirono.io.Runnables;
import prirono.collections.Comparisons;
import prirono.collections.ObjectHashMap;
import prirono.collections.OrderedHashMap;
import prirono.collections.RingList;

/**
 * A component whose tasks all run on a single working thread.
 * Tasks are queued for immediate execution, at a priority level, at a due time
 * or from other threads.
 */
public final class TaskContext extends ShutdownController implements TimeSource, IdentityMarker, TimestampSource
{
	
	private static final AbstractFlag allComponents = AbstractFlag.lockFor("SyncTSComponent.allComponents");
	
	private static final ObjectHashMap registry = new ObjectHashMap();
	
	// Shared counter created with a count of 1.
	private static final RefCounter sharedLock = new RefCounter(1);

	private long sliceStart;
	private ConnectContext socketContext;
	private long prevSlices; // slice count at the previous busy loop check
	private long prevTasks; // task count at the previous busy loop check
	AbstractNonLogging octoClock;



	StartableTask host2;
	Runnable description;
	OctoTask workingThread;
	long stamp;
	long baseTime;
	long lastDue;


	// Runnables posted for immediate execution.
	final ImmediateQueue immediateQueue = new ImmediateQueue(true);

	// Runnable -> due time, ordered by the due time.
	final OrderedHashMap timedQueue = new OrderedHashMap(Comparisons.longComparator);

	// Tasks scheduled from the working thread.
	final RingList queue = new RingList(16);

	// Tasks scheduled from other threads.
	final RingList pending = new RingList(16);


	// Tasks at priority levels 0 to 3.
	final PriorityQueues priorityQueues = new PriorityQueues(5);


	// Tasks at priority level 4 and above.
	final RingList lowQueue = new RingList(0);

	long lastOctoTime = -1;
	long octoTimeNow = -1;

	boolean dead = false;
	boolean immortal = false;
	boolean flag = false;



	final ObjectHashMap taskMap = new ObjectHashMap(5);
	int stateHint = 0;
	private boolean sliceRunning = false;
	private ErrorHandler sliceHandler = new FatalErrorHandler(this);
	boolean idling = false;
	long sliceCount = 0L;
	long taskBusy = 0L;
	long taskCount = 0L;
	Runnable lastTask = null;
	private long lastSeenCount = -1L;
	int debugCount = 0;
	private boolean deferred = false;
	private boolean failing = false;
	private int busyCount = 0;
	private ThreadWatchdog deadlockPolicy = ThreadWatchdog.INSTANCE;
	final AbstractSignalSink scheduler;
	private AbstractSignalSink idler;
	int priority;
	final AbstractConnection host;
	public final String name;
	private final LogCategory executor;
	private final TaskContextProvider parentLink;
	final WatchdogThread monitor;

	/**
	 * Puts the runner on the timed queue with priority acting as a minimum delay from the base
	 * time. Example: baseTime 1000, priority 5, nextTime 900 gives 1005; with lastDue 1010 the due
	 * time becomes 1011.
	 */
	public void scheduleWithPriority(final long nextTime, final int priority, final Runnable runner)
	{
		assertWorkingThread();

		// The task is due no earlier than the base time plus the given minimum delay.
		final long next = Math.max(nextTime, baseTime + priority);

		// Keep the due time after the last due time.
		final long nextTick = next <= lastDue ? lastDue + 1 : next;

		timedQueue.put(runner, new Long(nextTick));

	}

	/**
	 * Adds the runnable to the immediate queue.
	 */
	public void post(final Runnable runner)
	{
		assertWorkingThread();
		immediateQueue.post(runner);
	}

	public static final TaskContext create(AbstractConnection parent, final String name,final int priority){
		return create(parent, name, priority, null,null);
	}

	/**
	 * Returns the associated socket or null.
	 */
	public ConnectedSocket resolve(final ConnectionFactory s)
	{
		assertWorkingThread();
		ConnectedSocket as = (ConnectedSocket) taskMap.get(s);
		if (as == null || !as.isOpen())
		{
			if (dead)
			{
				return null;
			}
			as = s.createConnection(this);
			if (as != null)
			{
				// A null result is not cached, so the next call asks the factory again.
				taskMap.put(s, as);
			}
		}
		return as;
	}

	/**
	 * Checks if this component has left its initial state.
	 * 
	 * @return true, if the state is anything but the initial one.
	 */
	public boolean isStarted()
	{
		// 10003 is the status the constructor sets, so this stays false until a start or a stop
		// changes it.
		return code != 10003;
	}

	/**
	 * Called once per check interval of busyTickLimit ms. If the slice count has not moved since
	 * the previous check while a slice is executing, the thread is reported as busy looping.
	 * Returns true when the thread is not idling.
	 */
	boolean checkBusyLoop(final int busyTickLimit, final boolean tsExecuting)
	{
		boolean active = false;
		// Skip components that have not been started
		if (code != 10003 && workingThread != null)
		{

			Task myrunnable = null;


			// The counters are read and reset under the scheduler lock, which scheduleMT also
			// takes.
			synchronized (scheduler)
			{
				if (tsExecuting && sliceCount == lastSeenCount)
				{
					final String taskInfo = workingThread.describeState();
					final String invalue = new StringBuilder()
					.append(TaskContext.this).append(" seems to be busy looping.\n")
					.append((taskBusy-prevSlices)).append(" slices in last ").append(busyTickLimit).append(" ms.\n")
					.append((taskCount-prevTasks)).append(" tasks started in last ").append(busyTickLimit).append(" ms.\n")
					.append(idling ? "Working thread claims to be idling\n" : "")
					.append( "AbstractSignalSink is " ).append( idler ).append("\n")
					.append( "Last task started is " ).append( lastTask )
					.append(taskInfo == null ? "" : "\n"+taskInfo+"\n(Deobfuscation file: android-sdk-140708B@v322.map)")
					.toString();
					EngineLog.logInfo(invalue, 12,"syncts");

					// busyCount counts consecutive stuck checks and goes back to 0 on the first
					// check that sees progress.
					busyCount++;
					// The last argument is true when no task started since the previous check.
					myrunnable = deadlockPolicy.checkThread(this, taskInfo,busyCount,taskCount==prevTasks);
				}
				else
				{
					busyCount = 0;
				}
				lastSeenCount = sliceCount;
				prevSlices = taskBusy;
				prevTasks = taskCount;
				if (idling)
				{
					idler.wakeUp(scheduler);
				}
				if (!idling)
				{
					active = true;
				}
			}
			// The policy's task runs after the lock is released.
			if (myrunnable != null)
			{
				myrunnable.run();
			}
		}
		return active;
	}


	/**
	 * The idler is the scheduler itself, and the status starts at 10003 until startWith.
	 */
	private TaskContext(AbstractConnection host, final String name, final int priority, final AbstractSignalSink scheduler, LogCategory executor)
	{
		super(scheduler);
		this.scheduler = scheduler;
		this.idler = scheduler;
		this.priority = priority;
		this.host = host;
		this.name = name;
		this.executor = executor;
		parentLink = null;		
		
		setRunningStatus(10003);

		monitor = WatchdogThread.install(this);



	}

	public void startSelf()
	{
		startWith(new WrappedOp(this, this));
	}

	/**
	 * Can be called from any thread. It returns false only when the component is closed. The
	 * closed check and the add share the scheduler lock, so nothing is added once isClosed holds
	 * under that lock.
	 */
	public boolean scheduleMT(final Runnable runner)
	{
		boolean active = true;
		// On the working thread the task goes to the regular queue,
		// else to the pending list
		if (isOnWorkingThread())
		{
			scheduleNow(runner);
		}
		else
		{
			if (debugCount > 0)
			{
				EngineLog.logInfo("Scheduling(MT) " + runner + " in "+ name,148,"syncts");
				--debugCount;
			}
			final boolean woken;
			synchronized (scheduler)
			{

				if (isClosed())
				{
					EngineLog.logInfo("Someone did a scheduleMT after " + this + " is shutdown: " + runner, 10,"syncts");
					return false;
				}
				pending.accepts(runner);
				// Wakes the working thread in case it idles; woken reports whether a wakeup
				// happened.
				woken = idler.wakeUp(scheduler);
			}
			if (woken)
			{
				EngineLog.logInfo( "Scheduled(MT) " + runner + " in " + name,148,"syncts"  );
			}
		}
		return active;
	}

	/**
	 * Example: baseTime 5000 with delay -20 gives 5000; if lastDue is 5000 the due time becomes
	 * 5001.
	 */
	public void scheduleDelayed(final long delay, final Runnable runner)
	{
		assertWorkingThread();

		// An oversized delay only raises a soft assertion; the task is still scheduled.
		if (delay > 2592000000L) {
		    Assert.checkSoft(false, "Attempt to schedule with a delay of "+BinaryUnits.format(delay));
		}

		final long nextTick1 = delay < 0 ? 0 : delay; // A negative delay is treated as no delay
		final long nextTick2 = baseTime + nextTick1;

		final long nextTick = nextTick2 <= lastDue ? lastDue + 1 : nextTick2; // Keep the due time after the last due time
		timedQueue.put(runner, new Long(nextTick));
	}



	public ConnectContext socketContext()
	{
		// Created on first use and reused afterwards.
		if(socketContext == null)
		socketContext = new ConnectContext(host.getDispatchGroup(), this);
		return socketContext;
	}

	static boolean shutdownWith(TaskContext scx,ShutdownReason eventid)
	{
		return scx.shutdownWithReason(eventid);

	}

	public void scheduleNow(final Runnable runner)
	{
		assertWorkingThread();

		if (debugCount > 0)
		{
			EngineLog.logInfo("Scheduling " + runner + " in "+ name,148,"syncts");
			--debugCount;
		}

		queue.accepts(runner);
	}

	/**
	 * Returns the clock time. It is read once and then kept until the base time
	 * is refreshed. Logs when the time went backwards.
	 */
	@Override
	public long now()
	{
		assertWorkingThread();
		if (octoTimeNow < 0)
		{
			octoTimeNow = octoClock.currentTime();
		}
		if (octoTimeNow < lastOctoTime)
		{
			final CharBuilder invalue = new CharBuilder();
			invalue.appendString("Octotime went backwards from: "+DateFormatUtil.formatTimestamp(lastOctoTime)+" ("+lastOctoTime+")"+
					" to: "+DateFormatUtil.formatTimestamp(octoTimeNow)+"("+octoTimeNow+")");
			octoClock.describeNoLog(invalue);
			EngineLog.logInfo(invalue, 5,"syncts");
		}
		lastOctoTime = octoTimeNow;
		return octoTimeNow;
	}

	public void scheduleAtLevel(final int level, final Runnable runner)
	{
		Assert.requireNotNull(runner);
		assertWorkingThread();

		if (debugCount > 0)
		{
			EngineLog.logInfo("Scheduling " + runner + " in "+ name,148,"syncts");
			--debugCount;
		}
		// Negative levels go to the regular queue, 0 to 3 to the priority queues, the rest to the low queue
		if (level < 0)
		{
			queue.accepts(runner);
		}
		else if (level < 4){
			priorityQueues.addAt(level,runner);
		}else
		{
			lowQueue.add(runner);
		}
	}

	public void markImmortal()
	{
		immortal = true;
	}

	/**
	 * Logs a call made from a thread other than this component's working thread.
	 */
	public void checkThread(final Object subject)
	{
		if (!isOnWorkingThread())
		{
			EngineLog.logInfo("Wrong working thread '" + OctoTask.currentName()
			+ "' for " + subject + " in synctscomponent " + this,5,"syncts");
		}
	}

	static boolean isSliceRunning(TaskContext me)
	{
		return me.sliceRunning;
	}

	@Override
	public void shutdownLater(final ChildShutdown mainresult)
	{
		// The status becomes 10007 before the checks, so a repeated call sees 10007 and does
		// nothing.
		final int oldrs = setRunningStatus(10007);
		if (!StatusMessages.isShutdownCode(oldrs) && oldrs != 10007)
		{
			EngineLog.logInfo(this + " was stopped",15,"syncts");
			// Not started yet: shut down at once, else on the working thread
			if (oldrs == 10003)
			{
				// Here mainresult must also be a ShutdownReason, or the cast throws.
				shutdownWithReason((ShutdownReason) mainresult);
			}
			else
			{
				scheduleMT(new MainResultTask(this, mainresult));
			}
		}
	}
	
	static boolean isStoppedWith(TaskContext scx, int code)
	{
		return scx.shutdownWithCode(code);
	}
	
	static boolean startWithReason(TaskContext sc, ShutdownStatus status, String description)
	{
		return sc.takeOverStatus(status,description);
	}

	/**
	 * Creates a component.
	 * @param host        The host the component runs on.
	 * @param name        Name of the component.
	 * @param priority    Priority of the component.
	 * @param scheduler   Scheduler to use. If null, a new one is created for the host.
	 * @param socketPool  Log category to use. If null, one is derived from the host.
	 * @return the new component
	 */
	public static final TaskContext create(final AbstractConnection host,final String name,final int priority,
			final AbstractSignalSink scheduler, LogCategory socketPool)
	{
		return new TaskContext(host,name,priority,
				scheduler==null ? new DefaultSyncObject(host) : scheduler,
						socketPool==null ? host.getSocketPool().withTag(5, name) : socketPool);
	}

	public void postImmediate(final Runnable runner)
	{
		assertWorkingThread();

		// Goes ahead of runners added with post.
		this.immediateQueue.postFirst(runner);
	}
	
	public void forwardTo(TaskQueue b)
	{
		assertWorkingThread();
		
		final Runnable refA = Runnables.createDefaultStopTask(b);
		host2.offer(refA);
    	final Runnable refB = Runnables.runInClosure(host2, refA);

		b.offer(refB);
	}
	
	public Task newFuture(Runnable task)
	{
		return new ShutdownRunnable(this,task);
	}

	/**
	 * setRunningStatus returns the previous status, so only a start from 10003 proceeds.
	 */
	public void startWith(StartableTask host2)
	{
		// Move to the loading state first, so a second start is detected.
		if (setRunningStatus(10000) != 10003) {
			EngineLog.logInfo(this+" is started twice or shutdown already: "+getStatusText(),5,"syncts");
			return;
		}

		// now() and isFrozen() read octoClock, so they need startWith to have run.
		this.octoClock = this.host.getRouteTable();
		this.host2 = host2;

		this.workingThread = new WorkerThread(this);

		// If acquireId fails, the status stays 10000 and no thread is started.
		if (tryAcquireId(this)){
			this.workingThread.start();
		}

	}
	
	/** 
	 * @return The sliceHandler of this task context.
	 */
	static ErrorHandler getSliceHandler(TaskContext me)
	{
		return me.sliceHandler;
	}
	
	/**
	 * @return  The stateHint of this task context.
	 */
	static int getStateHint(TaskContext me)
	{
		return me.stateHint;
	}
	
	/**
	 * Logs when an immortal component shuts down and schedules the stop task of the started task.
	 */
	@Override
	protected Object transformResult(int flags, Object result)
	{

		// Runs for every shutdown result; the stop task of the started task is queued through
		// scheduleMT.
		if (immortal)
		{
			EngineLog.logInfo(this+" should be immortal but shuts down now with "+result,5,"syncts");
		}

		if (host2 != null)
		{
			scheduleMT(Runnables.createDefaultStopTask(host2));
		}

		return super.transformResult(flags, result);
	}



	public static final TaskContext create(AbstractConnection provider, final String name, final int priority, LogCategory taskLogger)
	{
		return create(provider,name,priority,null,taskLogger);
	}

	static boolean isDeferred(TaskContext tc){
		return tc.deferred;
	}

	
	public Runnable wrap(Runnable handler)
	{ return new DelegatingTask(this,handler); }

	static void markDeadFor(TaskContext me)
	{
	    me.markDead();
	}	
	
	static long getSliceStart(TaskContext me)
	{
	    return me.sliceStart;
	}	
	
	public long currentBaseTime()
	{
		assertWorkingThread();
		
		return updateBaseTime();
	}

	static ObjectHashMap registry()
	{
		return registry;
	}

	/**
	 * Returns Long.MAX_VALUE for a runner that is not in the timed queue.
	 */
	public long deadlineOf(final Runnable task)
	{
		final Long nextTick2 = (Long) timedQueue.get(task);
		return nextTick2 == null ? Long.MAX_VALUE : nextTick2.longValue();
	}

	static void shutdownWithObject(TaskContext me, Object marker)
	{
		me.releaseShutdownId(marker);
	}

	private void markDead()
	{
	    assertWorkingThread();
	    dead = true;
	}

	@Override
	public long getTimestamp()
	{
		assertWorkingThread();
		return baseTime;
	}

	public Runnable getLastTask()
	{
		return lastTask;
	}

	static RefCounter sharedLock() { return sharedLock;}
	static LogCategory getExecutor(TaskContext me) {	return me.executor; }
	static void setSliceStart(TaskContext me,long time) {me.sliceStart = time;}

	private long updateBaseTime()
	{
		// Resetting octoTimeNow makes the next now() read the clock again.
		baseTime = scheduler.getTime();
		octoTimeNow = -1;
		return baseTime;
	}
	
	static void setSliceRunning(TaskContext tc,boolean value)
	{
		tc.sliceRunning = value;
	}
	
	static long refreshBaseTime(TaskContext me)
	{
		return me.updateBaseTime();
	}

	public boolean isOnWorkingThread()
	{
		return OctoTask.current() == workingThread;
	}

	/**
	 * Only logs through checkThread; the call still goes on.
	 */
	public void assertWorkingThread() {
		if (!isOnWorkingThread())
			checkThread(null);
	}

	/**
	 * Removes only from the timed queue; tasks in the other queues stay.
	 */
	public boolean cancel(final Runnable toRemove)
	{
		return timedQueue.remove(toRemove) != null;
	}

	@Override
	public boolean isFrozen()
	{
		return octoClock.isDone();
	}
	
	@Override
	public String toString()
	{
		return "component '" + name+ '\'';
	}
	
	public AbstractConnection getHost()
	{
		return host;
	}

	static AbstractSignalSink getIdler(TaskContext me)
	{
		return me.idler;
	}

	public boolean isScheduled(final Runnable entry)
	{
		return timedQueue.containsKey(entry);
	}

	static boolean isFailing(TaskContext me)
	{
		return me.failing;
	}

	static void setFailing(TaskContext me, boolean failing)
	{
		me.failing = failing;
	}

	static void setDeferred(TaskContext me,boolean flag)
	{
		me.deferred = flag;
	}

	static AbstractFlag allComponents(){
		return allComponents;
	}
	

}
