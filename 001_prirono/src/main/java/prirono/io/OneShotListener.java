package prirono.io;

import prirono.AbstractFlag;
import prirono.Task;
import prirono.collections.ObjectSet;
import prirono.collections.RingList;

/**
   A task holding a set of handler tasks that are all run when it fires.
   A one-shot listener drops its handlers after the first firing and runs
   handlers added later immediately.
 */


public final class OneShotListener extends AbstractFlag implements Task
{
    private ObjectSet handlers = new ObjectSet(4);
    private final boolean oneShot;

    /**
     * Add a handler to the list. If we're a one shot and we're
     * already fired, run it immediately.
     *
     * @param handler
     */
    public void add(Task handler)
    {
        Task immediate = null;

        synchronized (this)
        {
            // A null handler set marks a one-shot listener that has already fired.
            if (oneShot && handlers == null) { immediate = handler; }
            else
            {
                handlers.add(handler);
            }
        }

        // The handler runs outside the lock, so it can add handlers or fire without deadlocking.
        if (immediate != null) { immediate.run(); }
    }

    /**
     * Execute this action: same as fire()
     */
    @Override
    public void run()
    {
        fire();
    }

    /**
     * Describe the listener
     */
    @Override
    public String toString()
    {
        synchronized (this)
        {
            if (handlers == null) return "Listener(" + super.toString() + "," + oneShot + ",fired)";
            else return "Listener(" + super.toString() + "," + oneShot + "," + handlers.size() + ")";
        }
    }

    /**
     * Pass a fire event to each handler on our list. If we are a single-shot,
     * invalidate our list.
     */
    public void fire()
    {
        RingList myHandlers;

        synchronized (this)
        {
            // A fired one-shot listener ignores later fire calls.
            if (handlers == null) return;
            // Handlers are copied under the lock and run after it is released, so they may change
            // the set while they run.
            myHandlers = new RingList(handlers.toArray(),false);
            if (oneShot) { handlers = null; }
        }

        Runnables.runEach(myHandlers);
    }

    /**
     * Create a new listener
     */
    public OneShotListener(boolean oneShot)
    {
        this.oneShot = oneShot;
    }

    public OneShotListener()
    {
        this(false);
    }

}
