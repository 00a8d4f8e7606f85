package prirono;

public class ReleaseTask implements Runnable {
    final ReleaseQueue owner;
    
    @Override
    public void run() {
        // The flag is cleared before the release, so a request made during the release is not
        // taken as already scheduled.
        owner.releaseScheduled = false;
        ReleaseQueue.release(owner);
    }

    ReleaseTask(ReleaseQueue args) {
        owner = args;
    }
}
