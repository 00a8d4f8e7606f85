/*
 * Task that removes one connection from its watchdog's watched-thread map. It holds the watchdog's
 * monitor during the removal, so it is serialised with other code that locks that monitor.
 */
package prirono;

public class ClosePendingTask implements Task
{
    final WatchdogThread owner;
    private final TaskContext connection;

    @Override
    public void run() {
        synchronized (WatchdogThread.getMonitor(this.owner)) {
            WatchdogThread.getWatchedThreads(this.owner).removeKey(this.connection);
        }
    }

    ClosePendingTask(final WatchdogThread owner, final TaskContext connection) {
        super();
        this.owner = owner;
        this.connection = connection;
    }
}
