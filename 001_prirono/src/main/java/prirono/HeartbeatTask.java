/*
 * When run, tells the owning ImmediateShutdown that shutdown is about to begin.
 */
package prirono;

public class HeartbeatTask implements Runnable {
    final ImmediateShutdown owner;
    
    @Override
    public void run() {
        owner.onBeforeShutdown();
    }

    HeartbeatTask(ImmediateShutdown shutdown) {
        owner = shutdown;
    }
}
