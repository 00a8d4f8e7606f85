package prirono;

/**
 * A named task that runs on a pooled OctoThread. Subclasses override runCallback; the plain
 * form runs the Command it is given.
 */
public class OctoTask {
    /**
     * One pool shared by every task, at normal priority.
     */
    private static final ThreadPool POOL = new ThreadPool(Thread.NORM_PRIORITY);

    private final String name;
    private final Command action;
    private volatile OctoThread thread;

    public OctoTask(String name) {
        this(name, null);
    }

    public OctoTask(String name, Command action) {
        this.name = name;
        this.action = action;
    }

    /** Runs this task on a thread of the pool. */
    public void start() {
        OctoThread t = POOL.acquireThread();
        // A thread that was released meanwhile refuses the task; take another.
        while (!t.assign(this, name)) {
            t = POOL.acquireThread();
        }
        // Set only after assign succeeds, so describeState reports "(not running)" until then.
        thread = t;
    }

    public void runCallback() {
        // The one-argument constructor leaves action null, so subclasses made with it must
        // override this.
        action.execute();
    }

    public String getName() {
        return name;
    }

    /** The stack of the thread this task runs on. */
    public String describeState() {
        OctoThread t = thread;
        // Also null again once markSleeping has run.
        if (t == null) {
            return "(not running)";
        }
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement e : t.getStackTrace()) {
            sb.append("\tat ").append(e).append('\n');
        }
        return sb.toString();
    }

    /** Called when the callback has returned. */
    public void markSleeping() {
        thread = null;
    }

    public void reportError(Throwable t) {
        new CrashHandler().handleUncaught(this, t);
    }

    protected void pause(long millis) {
        yieldFor(millis);
    }

    /** The task that runs on the calling thread, or null. */
    public static OctoTask current() {
        Thread t = Thread.currentThread();
        // Threads outside the pool have no current task.
        return t instanceof OctoThread ? ((OctoThread) t).getCurrentTask() : null;
    }

    public static String currentName() {
        OctoTask c = current();
        return c != null ? c.name : Thread.currentThread().getName();
    }

    public static String dumpPools() {
        return POOL.dumpThreads();
    }

    public static void yieldFor(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The flag is restored so callers still see the interrupt; the wait ends early.
            Thread.currentThread().interrupt();
        }
    }
}
