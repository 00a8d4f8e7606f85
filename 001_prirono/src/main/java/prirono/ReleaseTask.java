/*
 * Clears the owner's scheduled flag and rechecks it, so the recheck may schedule again.
 */
package prirono;

public class ReleaseTask implements Runnable {
    final QueuedShutdown owner;
    
    @Override
    public void run() {
        // The flag is cleared before recheck; otherwise recheck would still see a run as pending.
        owner.scheduled = false;
        QueuedShutdown.recheck(owner);
    }

    ReleaseTask(QueuedShutdown args) {
        owner = args;
    }
}
