/*
 * A pooled daemon worker thread that waits on its lock for a task, runs the task outside the lock,
 * and then returns itself to the pool. state is 0 while idle, 1 while a task is assigned and 2
 * once the thread is finished. assign and release change state under the same lock that run checks
 * it under. Whichever way it exits, the thread unmarks itself with the platform and is discarded
 * from the pool.
 */
package prirono;

import prirono.platform2.PlatformRegistry;

public final class OctoThread extends Thread {
    private OctoTask currentTask;
    private long baseTime;
    private boolean reuse = true;
    private final AbstractFlag lock = AbstractFlag.lockFor(this);
    private final ThreadPool pool;
    private int state;


    @Override
    public void run() {
        try {
            this.baseTime = PlatformRegistry.getPlatform().currentBaseTime();
            try {
                PlatformRegistry.getPlatform().markThread(true);
            } catch (Throwable t) {
                System.err.println("In octothread (0): " + OctoClock.stackTraceOf(t));
            }
            while (true) {
                AbstractFlag ownedMonitor = this.lock;
                synchronized (ownedMonitor) {

                    // Waits at most 30 seconds. If no task was assigned by then (state still 0),
                    // or release set state 2, the thread marks itself finished and leaves the
                    // loop. Because the wait and the check share one synchronized block, assign
                    // either lands before the check or finds state 2 and returns false.
                    if (this.state == 0) {
                        try {
                            this.lock.wait(30000L);
                        } catch (InterruptedException e) {
                            System.err.println("Unexpected interrupt in OctoThread: " + e);
                        }
                    }
                    if (this.state == 1) {

                    } else {
                        this.state = 2;
                        break;
                    }
                }
                try {
                    this.currentTask.runCallback();
                } catch (Throwable err) {
                    // An ExceptionInInitializerError is unwrapped so that the log and reportError
                    // get the underlying cause.
                    Throwable realCause = err;
                    if ((realCause instanceof ExceptionInInitializerError)) {
                        realCause = realCause.getCause();
                    }
                    EngineLog.log(realCause, "Caught on toplevel in reusablethread " + OctoTask.currentName(), 5, "octothread");
                    this.currentTask.reportError(realCause);
                }
                // interrupted() also clears the interrupt flag, so the next task does not start in
                // an interrupted state.
                if (interrupted()) {
                    EngineLog.log("Terminated OctoThread was in interrupted state", null, 5, "octothread");
                }
                this.currentTask.markSleeping();
                ownedMonitor = this.lock;
                // Clearing the task and resetting state to 0 under the lock, before returning to
                // the pool, lets the next assign pass its waiting-state check.
                synchronized (ownedMonitor) {
                    this.currentTask = null;
                    this.state = 0;
                }
                if (this.reuse) {
                    this.pool.releaseThread(this);
                } else {
                    release();
                }
            }
        } catch (Throwable t) {
            // A Throwable that escapes the loop still unmarks the thread and removes it from the
            // pool.
            try {
                System.err.println("In octothread (1): " + OctoClock.stackTraceOf(t));
            } finally {
                try {
                    PlatformRegistry.getPlatform().markThread(false);
                } catch (Throwable t2) {
                    System.err.println("In octothread (2): " + OctoClock.stackTraceOf(t2));
                }
                this.pool.discardThread(this);
            }
            return;
        }
        try {
            PlatformRegistry.getPlatform().markThread(false);
        } catch (Throwable t) {
            System.err.println("In octothread (2): " + OctoClock.stackTraceOf(t));
        }
        this.pool.discardThread(this);
    }

    /**
     * Calling this while a task is assigned throws; otherwise the waiting loop is woken and ends.
     */
    void release() {
        AbstractFlag ownedMonitor = this.lock;
        synchronized (ownedMonitor) {
            if (this.state == 1)
                Assert.check(false, "prirono.lang.ReuseableThread.java(ReuseableThread.java:95)");
            this.state = 2;
            this.lock.notify();
        }
    }

    OctoThread(ThreadPool pool) {
        this.pool = pool;
        setPriority(pool.getPriority());
        setDaemon(true);
        this.state = 0;
    }

    OctoTask getCurrentTask() {
        AbstractFlag ownedMonitor = this.lock;
        synchronized (ownedMonitor) {
            return this.currentTask;
        }
    }

    /**
     * Returns false for a finished thread. A thread that is not idle throws, so callers may assign
     * only to idle threads.
     */
    boolean assign(OctoTask callback, String name) {
        boolean result = false;
        AbstractFlag ownedMonitor = this.lock;
        synchronized (ownedMonitor) {
            if (this.state == 2) {

            } else {
                if (this.state != 0) {
                    Assert.check(false, "Not in waiting state");
                }
                setName(name);
                this.currentTask = callback;
                this.state = 1;
                this.lock.notify();
                result = true;
            }
        }
        return result;
    }

    public long getBaseTime() {
        return this.baseTime;
    }
}
