package prirono;

import prirono.collections.KeyIterator;

/** Coordinates the shutdown of a component: on shutdown the child tasks run first,
 * then, once no preventor is left, the stop tasks.
 */
public class ShutdownCoordinator extends ComponentBase implements
        TaskQueue
{

    /** Tasks that run when we shutdown; null once they have run. */
    private prirono.collections.HashArraySet stopTasks
            = new prirono.collections.HashArraySet(7);

    /** Tasks that run first when we shutdown; null once they have run.
     */
    private prirono.collections.HashArraySet childTasks = new prirono.collections.HashArraySet(
                    7);

    /** Number of reasons that currently delay the stop tasks.
     */
    private int preventorCount = 0;

    /** Objects that currently prevent shutdown.
     */
    private final prirono.collections.ObjectSet preventors = new prirono
                    .collections.ObjectSet(7);

    /**
     * Removes an existing stoptask from our set.
     */
    @Override
    public final boolean cancel(Runnable cmd)
    {
        // A null is only reported softly; the call still continues.
        if (cmd == null)
                Assert.checkSoft(false, "Asked to unregisterCompleted a null pointer?");
        // Returns false once the stop tasks have run, because stopTasks is null from then on.
        return stopTasks != null ? stopTasks.removeKey(cmd) : false;
    }

    private void runShutdownTasks()
    {
        // Stop tasks wait both for closing and for every preventor to be removed.
        if (isClosed() && preventorCount <= 0)
        {
            if (stopTasks != null)
            {

                if (stopTasks.isEmpty())
                    stopTasks = null;
                else if (stopTasks.size() == 1)
                {
                    Runnable task =
                            (Runnable)stopTasks.first();
                    // The field is cleared before any task runs, so a task that calls offer during
                    // the run has it run at once, and cancel returns false.
                    stopTasks = null;
                    task.run();
                }
                else
                {
                    KeyIterator iter = stopTasks.orderedIterator();
                    stopTasks = null;
                    while (iter.hasNext())
                    {
                        Runnable task = (Runnable)iter
                                .nextKey();
                        task.run();
                    }
                }

                // Reached only once, because stopTasks is null on every later call.
                onShutdownComplete();
            }
        }
    }

    /** Adds a task that runs with the child tasks at shutdown, or runs it at once
     * if the child tasks have already run.
     * @return true if the task was added.
     */
    protected final boolean addStopTask(Runnable result)
    {
        if (result == null) throw new NullPointerException();
        boolean val = false;
        // Despite its name, this joins the child phase, which runs before the stop tasks.
        if (childTasks != null)
        {
            val = childTasks.accepts(result);
        }
        else
        {
            // Returns false in this case, because nothing was registered.
            result.run(); // do not add, since we are too late
        }
        return val;
    }

    /** Adds a child task queue, which notifies this coordinator when it finishes.
     *
     * @param task the child.
     */
    protected final boolean addChild(TaskQueue task)
    {
        boolean result = false;

        // A child whose stop tasks have already run needs no notification hook.
        if (task.isBusy())
            result = isOpen();

        else
        {

            if (stopTasks == null)
            {
                // Our stop tasks are already done, so the child only gets a completion runnable.
                task.offer(prirono.io.Runnables.NO_OP_CLOSURE);
            }
            else
            {
                Runnable code = new ShutdownEvent(this, task);
                task.offer(code);
                // If our child phase has already run, the event runs at once instead of being
                // queued.
                if (childTasks == null)
                    code.run();
                else
                {
                    if (!childTasks.accepts(code))
                    {
                        // A duplicate is only logged; the earlier registration stays.
                        EngineLog.logInfo("Child already added: " + task, 0x5, "StdShtdn");
                    }
                    result = isOpen();
                }
            }
        }
        return result;


    }

    /** Runs the child tasks and clears them. */
    private void runChildCleanup()
    {
        if (childTasks != null)
        {
            {
                if (childTasks.isEmpty())
                {
                    childTasks = null;
                }
                else if (childTasks.size() == 1)
                {
                    Runnable task =
                            (Runnable)childTasks.first();
                    // As with stopTasks, the field is cleared before running, so addStopTask calls
                    // made during the run execute at once.
                    childTasks = null;
                    task.run();
                }
                else
                {
                    KeyIterator iter = childTasks.orderedIterator();
                    childTasks = null;
                    while (iter.hasNext())
                    {
                        Runnable task = (Runnable)iter
                                .nextKey();
                        task.run();
                    }

                }
            }
        }

    }

    /**
     * Adds a stop task, or runs it at once if the stop tasks have already run.
     *
     * @return true iff the stop task has been registered.
     */
    @Override
    public final boolean offer(Runnable result)
    {
        boolean ret = false;
        // A null is reported by assertion before the check below.
        if (result == null) Assert.check(false, "Cannot add an null pointer as runnable");
        if (stopTasks != null)
        {

            ret = stopTasks.accepts(result);
        }
        else
        {
            // Do not add, just run, since the data has finished already
            result.run();
        }
        return ret;
    }

    /** Sets a new running status if tryShutdown allows it, and returns the previous status. */
    protected final int swapStatus(int status)
    {
        // A status that is not a running code is ignored, and the current code is returned
        // unchanged.
        if (!StatusMessages.isRunningCode(status))
        {
            EngineLog
                    .logInfo("Not a running status "
                                     + StatusMessages.describe(status),
                                     0x5, "StdShtdn");
            status = code;
        }
        else if (isOpen())
        {
            // Swap: the new status is stored and the old one returned.
            int s = code;
            code = status;
            status = s;
        }
        else status = code;
        return status;
    }

    /** Registers a child, with a stop task of its own. */
    protected final void registerChild(TaskQueue task)
    {
        addChildInternal(task, true, 0, true, "\ueecc");
    }

    /** Starts the shutdown with the given status and reason: runs the child tasks,
     * then the stop tasks if no preventor is left.
     * @return false if we were already closed.
     */
    protected final boolean doShutdown(int status, Object reason)
    {
        boolean running = true;
        if (!StatusMessages.isShutdownCode(status))
        {
            EngineLog
                    .logInfo("Not a shutdown status: "
                                     + StatusMessages.describe(status),
                                     0x5, "StdShtdn");
            // Any status that is not a shutdown code is replaced by 40025.
            status = 40025;
        }
        if (isClosed())
            return false;
        Object tNew = computeStatus(status, reason);
        // Checked again because computeStatus, which can be overridden, may close this component.
        if (!isClosed())
        {
            // computeStatus must not turn an OK reason into a non-OK one, or the reverse.
            if ((tNew == StatusCode.OK) != (reason == StatusCode.OK))
                    Assert.checkSoft(false, "Illegal reason rewrite by " + this);
            setStatus(status, tNew);
        }
        else if ((childTasks == null))
            return running;

        // The extra count keeps removePreventor calls made by child tasks from starting the stop
        // tasks before the child phase ends.
        preventorCount++;
        childShutdown = null;
        afterShutdown();
        runChildCleanup();
        preventorCount--;
        beforeShutdown();
        // Runs the stop tasks now, if no preventor is left after the decrement.
        runShutdownTasks();
        return running;
    }

    /** Removes a specific preventor. If none is left, stop tasks will be executed.
     */
    protected final void removePreventor(Object lock)
    {

        // An unknown id is reported softly.
        if (!preventors.removeKey(lock))
        {
            Assert.checkSoft(false, "id is an unknown shutdown preventor ("
                             + preventors.size() + "): "
                             + lock);
        }

        // The count is never lowered below zero.
        if (preventorCount <= 0)
        {
            EngineLog.logInfo("Cannot allow shutdown on "
                                 + this
                                 + " class "
                                 + getClass(), 0x5, "StdShtdn");
        }
        else
        {
            preventorCount--;
            // When the last preventor goes away after closing, the stop tasks run here.
            runShutdownTasks();
        }
    }

    /** Registers a child without a stop task of its own, then adds it as a child. */
    protected final boolean registerAndAddChild(TaskQueue task)
    {
        // The child must accept the ShutdownTask before addChild offers its own event.
        addChildInternal(task, true, 0, false, "\ueecc");
        return addChild(task);
    }

    /** Returns true once the stop tasks have run.
     */
    @Override
    public final boolean isBusy()
    {
        // True means the stop tasks have already run, not that work is pending.
        return stopTasks == null;
    }

    /** Prevents the stop tasks from running until removePreventor is called with the same id.
     * @return false if the stop tasks have already run.
     */
    protected final boolean addPreventor(Object lock)
    {
        boolean added = false;
        // Once the stop tasks have run, a preventor can no longer be added.
        if (!isBusy())
        {
            preventorCount++;
            // A duplicate id still raises the count.
            if (!preventors.add(lock))
            {
                Assert.checkSoft(false, "id already prevents shutdown: " + lock);
            }
            added = true;
        }

        return added;
    }

    static prirono.collections.HashArraySet getChildTasks(ShutdownCoordinator child)
    {
        return child.childTasks;
    }

    /** Called by doShutdown to decide the reason to record; returns its parameter by default.
     */
    protected Object computeStatus(int code, Object reason)
    {
        return reason;
    }

    /** Called after the child tasks have run, before the stop tasks.
     */
    public final void beforeShutdown()
    {

    }

    /** Called before the child tasks run.
     */
    protected final void afterShutdown()
    {

    }

    /** Creates a new coordinator with a given context.
     */
    public ShutdownCoordinator(TaskContext seq)
    {
        super(seq);
    }

    /** Offers the child a task that notifies this coordinator when the child finishes.
     */
    protected final void addChildInternal(TaskQueue task, boolean closeMeIfChildQuits, int startReason,
                                          boolean addSkipable, String shout)
    {
        ShutdownTask code = new ShutdownTask(this, closeMeIfChildQuits, task, startReason, shout);
        // The extra stop task is added only when addSkipable is set and the child accepted the
        // code.
        if (task.offer(code) &&
            addSkipable) addStopTask(prirono.io.Runnables.runInClosure(task, code));
    }

    /** Called after the stop tasks have run.
     *
     * @see #doShutdown
     */
    protected void onShutdownComplete()
    {
    }

}
