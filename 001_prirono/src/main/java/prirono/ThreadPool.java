package prirono;

import prirono.collections.KeyIterator;

/** A pool of threads that can be reused. The pool keeps track of all threads it has
 * started and of those that are idle.
 */
public final class ThreadPool
{

    /** Describes each thread in this pool and the task it is running, with its stack trace. */
    String dumpThreads()
    {

        // Holding the lock keeps allThreads from changing while it is walked.
        synchronized (threadLock)
        {
            prirono.io.CharBuilder stringbuf = new prirono.io.CharBuilder();
            KeyIterator iter = allThreads
                    .getIndex();
            while (iter.hasNext())
            {
                OctoThread thread = (OctoThread)iter
                        .nextKey();

                // A thread with no current task is listed as sleeping, with only its base time.
                OctoTask t = thread.getCurrentTask();
                if (t == null) stringbuf.appendString("Sleeping Thread (0x")
                        .appendString(Long
                                                  .toHexString(thread
                                                                       .getBaseTime())).appendString(")\n\n");
                else
                {

                    stringbuf.appendString("Thread: ")
                            .appendString(t.getName()).appendString(" (0x")
                            .appendString(Long

                                                  .toHexString(thread.getBaseTime()))
                            .appendString(")\n");
                    stringbuf.appendString("Stacktrace:\n")

                            .appendString(t
                                                  .describeState()).appendString("\n\n");
                }
            }

            return stringbuf.toString();
        }
    }

    /** Guards the thread lists of this pool. */
    private final AbstractFlag threadLock = AbstractFlag.lockFor("ThreadPool");

    /** Threads available for acquisition. */
    private final prirono.collections.NodeList idleThreads = new prirono.collections.NodeList();

    /** All threads started by this pool. */
    private final prirono.collections.NodeList allThreads = new prirono.collections.NodeList();

    /** Whether released threads are kept for reuse. */
    private boolean reuseEnabled = true;

    /** Counts of threads created and of threads handed out. */
    private int createdCount = 0, borrowCount = 0;

    /**
     * Read through getPriority; the pool itself never applies it.
     */
    private final int priority;

    /** Creates a pool for threads.
     */
    ThreadPool(int priority)
    {
        this.priority = priority;
    }

    /** Returns an idle thread, or starts a new one if none can be reused. */
    OctoThread acquireThread()
    {
        synchronized (threadLock)

        {
            OctoThread thread;
            // With reuse disabled, every call starts a new thread even when idle ones are listed.
            if (!reuseEnabled || idleThreads.size() == 0)
            {
                thread = new OctoThread(this);
                // The thread joins allThreads before it starts, so dumpThreads and discardThread
                // can see it from its first moment.
                allThreads.accepts(thread);
                thread.start();
                // createdCount grows only for new threads, while borrowCount grows on every call,
                // reused or not.
                createdCount++;
                borrowCount++;

            }

            else
            {
                borrowCount++;
                // Together with addLast in releaseThread this is first in, first out: the thread
                // idle the longest is handed out first.
                thread = (OctoThread)idleThreads
                        .pollFirst();

            }

            return thread;
        }
    }

    /** Removes a thread from this pool. */
    void discardThread(OctoThread thread)
    {
        synchronized (threadLock)
        {
            // A thread is removed from both lists, so a discarded idle thread can no longer be
            // handed out.
            idleThreads
                    .remove(thread);
            allThreads
                    .remove(thread);
        }
    }

    /** Returns the priority given at construction.
     */
    int getPriority()
    {
        return priority;
    }

    /** Returns a thread to the idle list, or releases it when reuse is disabled. */
    void releaseThread(OctoThread thread)
    {
        synchronized (threadLock)
        {
            // A thread released with reuse disabled is not added to the idle list but stays in
            // allThreads until discarded.
            if (reuseEnabled) idleThreads.addLast(

                    thread);
            else thread.release();
        }
    }
}
