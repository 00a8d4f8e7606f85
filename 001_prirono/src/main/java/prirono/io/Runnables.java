package prirono.io;

import prirono.Action;
import prirono.Assert;
import prirono.ChildShutdown;
import prirono.ConnectedSocket;
import prirono.EventListener;
import prirono.ShutdownStatus;
import prirono.StreamCallback;
import prirono.Startable;
import prirono.Task;
import prirono.TaskQueue;
import prirono.collections.KeyIterator;
import prirono.collections.RingList;
import prirono.collections.RunnableIterable;

public final class Runnables {
    /** Shared closure that does nothing when run. */
    public static final Task NO_OP_CLOSURE = newNoOpClosure();

    /** Creates a task which starts the given {@code target} when run. */
    public static Runnable createStartTaskOf(final Startable target) {
        return new StartTask(target);
    }

    /** Creates a task which reports the payload of {@code event}, or the
     * default result if there is none, to {@code target} when run. */
    public static Runnable createNotifyTask(final StreamCallback target, final ConnectedSocket event) {
        Assert.requireNotNull(target);
        Assert.requireNotNull(event);

        return new SetResultTask(event, target);
    }

    /**  Returns a task that will cause the given {@code target} to be called with the
     * given ChildShutdown when it is run.
     */
    public static Runnable createStopTask(final StreamCallback target, final ChildShutdown result) {
        // Fails when the task is created rather than later when it runs.
        if (target == null) throw new NullPointerException();

        return new StopTask(target, result);
    }

    /** Creates a closure which performs the given action when run. */
    public static Runnable createShutdownClosure(Action target) {
        return new ShutdownClosure(target);
    }

    /** Creates a nevermind task which only runs if {@code event} is not ok. */
    public static Runnable createNotifyOrNevermind(EventListener target, ConnectedSocket event) {
        // The nevermind task runs only when event is not valid at run time.
        return Runnables.runUnlessOk(Runnables.createNevermindTask(target, event), event);
    }

    /** Creates a nevermind task */
    public static Runnable createNevermindTask(EventListener target, ConnectedSocket event) {
        return new NevermindTask(target, event);
    }

    /** Waits for the given process to terminate in a closure. */
    public static void waitForProcess(Process p, Task parentClosure) {
        // The closure is started right away; the method does not block until the process exits.
        new ProcessClosure("process waiting", p, parentClosure).start();
    }

    /** Creates a closure, equal for the same target, that reports the default
     * result to {@code toStart} when run. */
    public static Runnable createStartTask(final StreamCallback toStart) {
        // Closures for the same target compare equal, so duplicates can be matched or cancelled.
        return new StopClosureEq(toStart, ChildShutdown.STOP);
    }

    /** Creates a task that reports {@link ChildShutdown#STOP} to {@code callback}
     * when run. {@code callback} cannot be null. */
    public static Runnable createDefaultStopTask(final StreamCallback callback) {
        final Runnable closure = createStopTask(callback, ChildShutdown.STOP);
        return closure;
    }

    /** Creates a closure that does nothing when run. */
    public static Task newNoOpClosure() {
        return new NoOpClosure();
    }

    /** Creates a runnable which runs {@code rn} only if {@code state} is not ok. */
    public static Runnable runUnlessOk(Runnable rn, ShutdownStatus state) {
        return new RunUnlessOk(state, rn);
    }

    /**
     * The returned runnable cancels rn on queue; it does not run rn.
     */
    public static Runnable runInClosure(final TaskQueue queue, final Runnable rn) {
        return new ClosureRunnable(queue, rn);
    }

    public static void runEach(final RingList list) {
        // The size is read once, so runnables added to the list while this loop runs are not run.
        for (int i = 0, limit = list.size(); i < limit; i++) {
            ((Runnable) list.getAt(i)).run();
        }
    }

    public static void runIterated(final RunnableIterable iterable) {
        // Each key the iterator yields must be a Runnable or the cast throws.
        for (final KeyIterator iter = iterable.iterator(); iter.hasNext();) {
            ((Runnable) iter.nextKey()).run();
        }
    }
}
