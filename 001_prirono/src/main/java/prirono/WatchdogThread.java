/*
 * Runs one shared background thread that scans every registered task context in rounds of six 5000
 * pauses, asking each whether it is stuck in a busy loop. Worker threads call signalActivity at
 * the start of each slice; that marks a suspect context and wakes the watchdog if it is asleep.
 * After a round in which no context was marked, the watchdog waits on its monitor until the next
 * signal, so it does no scanning while the contexts are quiet.
 */
package prirono;

import prirono.io.AttributeParser;
import prirono.xml.XmlNode;
import prirono.collections.ObjectSet;

/**
 * <p>
 * WatchdogThread. Periodically checks the registered task contexts for busy loops.
 * </p>
 *
 */
public final class WatchdogThread extends OctoTask
{
    private static WatchdogThread instance;
    private static final AbstractFlag creationLock = AbstractFlag.lockFor("WatchdogThread creation");
    private TaskContext suspectThread;

    private final AbstractFlag monitor;
    private final ObjectSet watchedThreads;

    private boolean sleeping = false;

    private final TimestampSource clock;

    @Override
    public void runCallback()
    {
        int loopCount = 0;
        TaskContext lastActive = null;

        for (;;)
        {
            boolean firstRound = false;
            long lastTime = clock.getTimestamp();

            pause(300);

            round:
            for (;;)
            {
                EngineLog.log("Watchdog thread walks its round"+(lastActive!=null ? " ("+lastActive.name+" has been active)":""), 100, "watchdog");

                Object[] array;
                synchronized (monitor)
                {
                    // The set is copied under the monitor so the busy-loop checks run without
                    // holding it.
                    array = watchedThreads.toArray();
                }
                long startTime = clock.getTimestamp();
                // Time since the previous reference point, passed to each context; after a restart
                // it is measured from the start of the aborted round.
                int deltaTime = (int) (startTime-lastTime);
                for (int i=0; i<array.length; i++)
                {
                    TaskContext ctx = (TaskContext) array[i];

                    if (ctx.checkBusyLoop(deltaTime, firstRound))
                        suspectThread = ctx;
                }

                firstRound = true;

                long lastSleep = startTime;

                // a clock jump during the wait restarts the round
                for (int i=0; i<6; i++)
                {
                    pause(5000);
                    long endTime = clock.getTimestamp();

                    // A 5000 pause measured as more than 6666 means the wait was stretched; for
                    // example startTime 0 and endTime 17000 give a final pause of 13000 before the
                    // round restarts with firstRound false.
                    if (endTime - lastSleep > 6666)
                    {
                        long sleepTime = startTime+30000 - endTime;

                        if (sleepTime > 300)
                        {
                            pause(sleepTime);
                            firstRound = false;
                            lastTime = startTime;
                            continue round;
                        }

                        pause(300);
                        firstRound = false;
                        lastTime = startTime;
                        continue round;
                    }

                    lastSleep = endTime;
                }

                synchronized (monitor)
                {
                    lastActive = suspectThread;
                    suspectThread = null; // clear flag to ensure that warning will be resubmitted if problem repeats
                    if (lastActive != null)
                        loopCount = 0;
                    else if (++loopCount >= 0)
                    {
                        EngineLog.log("Watchdog thread is bored and goes to sleep", 100, "watchdog");

                        sleeping = true;
                        // Blocks until signalActivity signals the monitor; the break then leads to
                        // a fresh timestamp and a 300 pause before the next round.
                        monitor.await();
                        sleeping = false;

                        break;
                    }

                    lastTime = startTime;
                }
            }
        }
    }

    public static WatchdogThread install(final TaskContext ctx)
    {
        final XmlNode node = ctx.getHost().getPacketCodec();

        // The watchdog is on by default unless the node's name2 is one of three server ids; the
        // UseWatchdogThread attribute overrides that default.
        if (!AttributeParser.getBooleanLenient(node, "UseWatchdogThread",
                node.getName2() != ServerIds.gridServerId &&
            node.getName2() != ServerIds.boosterId        &&
            node.getName2() != ServerIds.unicastServerId))
            return null;

        synchronized (creationLock)
        {
            // The single instance is created and started lazily under creationLock; registration
            // happens after that lock is released.
            if (instance==null)
            {
                instance = new WatchdogThread();
                instance.start();
            }
        }

        instance.register(ctx);

        return instance;
    }

    private void register(final TaskContext ctx)
    {
        synchronized (monitor)
        {
            watchedThreads.add(ctx);
        }

        ctx.post(new ClosePendingTask(this, ctx));
    }

    WatchdogThread()
    {
        super("watchdog");

        monitor = AbstractFlag.lockFor(this);
        watchedThreads = new ObjectSet();
        this.clock = new ClockOffset();
    }

    /**
     * <p>
     * Marks the given context as active and wakes the watchdog if it sleeps.
     * Returns false if another context was already marked.
     * </p>
     */
    boolean signalActivity(final TaskContext active)
    {
        boolean forkMe = true;

        // Checked without the lock so repeated signals cost little while a context is already
        // marked; only the caller that sets it returns true.
        if (suspectThread!=null)
        {
            forkMe = false;
        }
        else
        {
            synchronized (monitor)
            {
                suspectThread = active;
                if (sleeping) {
                    EngineLog.log("Watchdog thread awakened by " + active, 100, "watchdog");
                    monitor.signal();
                }
            }
        }

        return forkMe;
    }

    static ObjectSet getWatchedThreads(final WatchdogThread watchdog)
    {
        return watchdog.watchedThreads;
    }

    static AbstractFlag getMonitor(final WatchdogThread watchdog)
    {
        return watchdog.monitor;
    }
}
