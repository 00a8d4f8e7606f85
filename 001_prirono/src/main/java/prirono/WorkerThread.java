/*
 * Drives one task context on its own thread: it asks prepareNextStep what to do, waits on the
 * context's scheduler when nothing is ready, and runs slices of queued and due timed tasks until
 * the context is dead or nothing remains after shutdown. Around this loop the thread maps itself
 * to the context in the registry, and on exit it unmaps, reports leftover timed tasks and shuts
 * the context down under the shared lock.
 */
package prirono;

import prirono.io.CharBuilder;
import prirono.io.CharsetCodec;
import prirono.platform2.PlatformRegistry;
import prirono.platform.Diagnostics;
import prirono.collections.KeyIterator;
import prirono.collections.RingList;

public final class WorkerThread extends OctoTask {
    // prepareNextStep results: run the pending tasks now / nothing is left to run
    private static final long NO_WAIT = -9223372036854775806L;
    private static final long NONE_REMAIN = -9223372036854775807L;

    final TaskContext owner;

    // tasks to run in the current slice
    final RingList pendingTasks = new RingList(32);

    /**
     * Due time of the earliest timed task seen by the last prepareNextStep, 0 when there was none
     * and baseTime + 1 after low tasks were moved.
     */
    long nextDueTime = 0;

    @Override
    public void runCallback() {
        if (owner.description != null)
            runTask(owner.description);
        EngineLog.log("Internal thread '" + owner.name + "' by developer " + owner.priority
                + " started. Native thread id is " + PlatformRegistry.getPlatform().getNativeThreadId(), 15, "syncts");
        Diagnostics.threadStarted(owner);
        Throwable mainError = null;
        synchronized (TaskContext.allComponents()) {
            // The current thread stays mapped to owner for its whole run; an existing mapping only
            // triggers a soft assertion.
            if (TaskContext.registry().put(Thread.currentThread(), owner) != null)
                Assert.checkSoft(false, "prirono.syncexec2.SyncTSComponent.java(SyncTSComponent.java:760)");
        }
        try {
            try {
                startUp();
                runScheduled();
            } catch (final Throwable t) {
                EngineLog.log(t, "When doing scheduleded work", 5, "syncts");
                // Setting flag suppresses the leftover timed-task report in the finally block;
                // checked throwables are rethrown wrapped in a RuntimeException.
                owner.immortal = false;
                owner.flag = true;
                FinalizeGuard.setEnabled(false);
                mainError = t;
                if (t instanceof RuntimeException)
                    throw (RuntimeException) t;
                if (t instanceof Error)
                    throw (Error) t;
                throw new RuntimeException(t);
            }
        } finally {
            synchronized (TaskContext.allComponents()) {
                if (TaskContext.registry().remove(Thread.currentThread()) != owner)
                    Assert.checkSoft(false, "prirono.syncexec2.SyncTSComponent.java(SyncTSComponent.java:790)");
            }

            if (!owner.isClosed()) {
                EngineLog.log("Worker thread in " + owner + " exits without being shut down", 10, "syncts");

                TaskContext.isStoppedWith(owner, 40025);

            }

            if (!owner.dead) {

                try {
                    if (!owner.flag && !owner.timedQueue.isEmpty()) {
                        final CharBuilder sb = new CharBuilder();
                        for (final KeyIterator i = owner.timedQueue.iterator(); i.hasNext();) {
                            sb.appendObject(i.nextKey()).appendChar('\n');
                        }
                        if (!sb.isEmpty()) {
                            EngineLog.log(sb, this + "' is shutdown but has " + owner.timedQueue.size()
                                    + " things to do in the future", 5, "syncts");
                            EngineLog.log("Tasks which are not yet completed before " + owner.getTimestamp()
                                    + ":\n" + CharsetCodec.formatMap(owner.timedQueue, true), 20, "syncts");
                        }
                    }
                } catch (final Throwable t) {

                    if (t instanceof Error)
                        throw (Error) t;
                    EngineLog.log(t, "When calling exit handlers", 5, "syncts");

                }
            }

            // The owner is shut down, its status logged and the idler finished with any main
            // error, all while holding the shared lock.
            TaskContext.sharedLock().acquire();
            TaskContext.shutdownWithObject(owner, owner);
            EngineLog.log("Internal thread '" + owner.name + "' exits with status " + owner.getStatusText(), 15, "syncts");
            TaskContext.getIdler(owner).finish(mainError);
            TaskContext.sharedLock().release();
        }
    }

    void runSlice() {
        if (owner.monitor != null)
            owner.monitor.signalActivity(owner);
        if (owner.debugCount > 0) {
            final CharBuilder sb = new CharBuilder();
            for (final KeyIterator i = pendingTasks.getIndex(); i.hasNext();)
                sb.appendString("\n  ").appendObject(i.nextKey());

            EngineLog.log(this + " starts slice with " + pendingTasks.size() + " toRunNow tasks:" + sb, 20, "syncts");
        }
        // lastDue fixes the cutoff for this slice: with baseTime 1000, a first timed entry due 990
        // runs and one due 1005 ends the slice.
        owner.lastDue = owner.baseTime;

        // Tasks gathered by prepareNextStep run in order first; the slice stops early once the
        // owner is dead.
        while (!pendingTasks.isEmpty() && !owner.dead)
            runTask((Runnable) pendingTasks.pollFirst());

        // then the timed tasks that are due by now
        for (;;) {
            if (owner.dead)
                break;

            final Long time = (Long) owner.timedQueue.get(owner.timedQueue.first());

            if (time == null || time > owner.lastDue)
                break;

            runTask((Runnable) owner.timedQueue.removeFirst());
        }
    }

    // returns NO_WAIT, NONE_REMAIN or the time to wait before the next slice
    long prepareNextStep() {
        long flag2 = 0;

        boolean refreshed = false;
        owner.idling = false;

        // The base time is refreshed only every stateHint tasks: with taskCount 100 and a hint of
        // 50, the next refresh comes at 150.
        if (owner.taskCount >= TaskContext.getSliceStart(owner)) {
            TaskContext.refreshBaseTime(owner);
            TaskContext.setSliceStart(owner, owner.taskCount + TaskContext.getStateHint(owner));

            refreshed = true;
        }

        if (!owner.queue.isEmpty())
            pendingTasks.addAllFrom(owner.queue);

        if (!owner.pending.isEmpty())
            pendingTasks.addAllFrom(owner.pending);

        // add any priority tasks if there were no immediates
        if (pendingTasks.isEmpty() && !owner.priorityQueues.isEmpty())
            pendingTasks.accepts(owner.priorityQueues.first());

        // low priority tasks run only if nothing else is pending
        if (pendingTasks.isEmpty() && !owner.lowQueue.isEmpty() && TaskContext.refreshBaseTime(owner) < owner.stamp + 10) {
            // Low tasks are taken only while the fresh base time is under stamp + 10: with stamp
            // 500, a time of 505 admits them and 512 does not.
            pendingTasks.appendAll(owner.lowQueue);
            owner.lowQueue.clear();
        }

        if (pendingTasks.isEmpty()) {
            // Once the owner is closed and no queue has work, the sockets in taskMap are handed
            // over as one ProcessArrayRunnable and the map emptied; NONE_REMAIN comes only when
            // taskMap and immediateQueue are both empty.
            if (owner.isClosed()) {
                // after shutdown come socket processing and then the remaining immediate tasks
                if (!owner.taskMap.isEmpty()) {
                    final ConnectedSocket[] array = new ConnectedSocket[owner.taskMap.size()];

                    owner.taskMap.copyValues(array);
                    owner.taskMap.clear();

                    pendingTasks.accepts(new ProcessArrayRunnable(this, array));
                } else {
                    if (owner.immediateQueue.isEmpty())
                        return NONE_REMAIN;
                    owner.immediateQueue.drainTo(pendingTasks);
                }

                if (pendingTasks.isEmpty())
                    return NO_WAIT;
            }
        }

        if (!pendingTasks.isEmpty()) {
            owner.taskBusy++;
            return NO_WAIT;
        }

        // Without the refresh at the slice start, the base time is refreshed here so the wait is
        // measured from now.
        if (!refreshed)

            TaskContext.refreshBaseTime(owner);

        if (owner.timedQueue.isEmpty())
            nextDueTime = 0;
        else {
            // a timed task that is due now needs no waiting
            nextDueTime = ((Long) owner.timedQueue.get(owner.timedQueue.first())).longValue();
            if (nextDueTime <= owner.baseTime) {
                owner.taskBusy++;
                return NO_WAIT;
            }

            // The wait is the gap to the earliest due time, for example due 1250 with baseTime
            // 1200 gives 50.
            flag2 = OctoClock.checkPositive(nextDueTime - owner.baseTime);

        }

        // low tasks that could not run now are moved to the priority queues
        if (!owner.lowQueue.isEmpty()) {
            // Moving the leftovers to priority level 4 with a wait of 1 lets the next step pick
            // them up from priorityQueues, and resetting stamp opens a new 10-unit window for
            // later low tasks.
            do {
                final Runnable r = (Runnable) owner.lowQueue.pollFirst();
                owner.priorityQueues.addAtLevel(4, r);
            } while (!owner.lowQueue.isEmpty());
            nextDueTime = owner.baseTime + 1;
            owner.stamp = owner.baseTime;
            flag2 = 1;
        }

        owner.lastTask = null;
        owner.sliceCount++;
        // The thread counts as idle until the next step; 0 is returned when the timed queue is
        // empty and no low tasks were moved.
        owner.idling = true;
        return flag2;
    }

    private void runScheduled() {
        while (!owner.dead) {
            pendingTasks.clear();
            waiting: for (;;) {
                long r;
                // prepareNextStep runs under the scheduler lock and is called again each time
                // awaitOn returns true; when it returns false the lock is released before awaitFor
                // waits for r.
                synchronized (owner.scheduler) {
                    do {
                        r = prepareNextStep();
                        if (r == NO_WAIT)
                            break waiting;
                        if (r == NONE_REMAIN)
                            return;
                    } while (TaskContext.getIdler(owner).awaitOn(owner.scheduler, r));
                }
                TaskContext.getIdler(owner).awaitFor(r);
            }
            runSlice();
        }
    }

    private void runTask(final Runnable d) {
        // taskCount drives the base-time refresh in prepareNextStep, and lastTask names the
        // running task until the thread goes idle.
        owner.taskCount++;
        owner.lastTask = d;
        if (TaskContext.isDeferred(owner) || owner.debugCount > 0) {
            EngineLog.log(this + " will now run '" + d + "'", 100, "syncts");

            TaskContext.setDeferred(owner, false);
        }

        try {
            d.run();
        } catch (final Throwable t) {
            // Errors end the thread through runCallback; other throwables are logged and passed to
            // the slice handler, and the loop carries on.
            if (t instanceof Error)
                throw (Error) t;

            EngineLog.log(t, "Caught in " + this + " while running " + d, 5, "syncts");

            TaskContext.getSliceHandler(owner).onError(t);
        }
    }

    void startUp() {
        owner.idling = false;
        if (owner.monitor != null) {

            owner.monitor.signalActivity(owner);

        }
        TaskContext.getExecutor(owner).registerComponent("component");
        startHelperThread();
    }

    WorkerThread(final TaskContext owner) {
        super("/" + owner.name);
        this.owner = owner;
    }

    private void startHelperThread() {
        TaskContext.refreshBaseTime(owner);
        owner.host2.offer(new MainCompletionRunnable(this));
        owner.host2.start();
    }

    static TaskContext getOwner(final WorkerThread worker) {
        return worker.owner;
    }
}
