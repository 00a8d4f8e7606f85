package prirono.io;

/** A task which, when run, decrements the counter of the owning CountedDeferral, and possibly performs its
 * task if the counter has reached zero and the owner has been closed. */
public class CountdownTask implements Runnable {
    final CountedDeferral owner;

    CountdownTask(CountedDeferral owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Not synchronized, so the count is meant for use on a single thread.
        int count = CountedDeferral.getCount(owner) - 1;
        CountedDeferral.setCount(owner, count);
        // Uses <= rather than ==, so extra decrements after zero still run the target each time.
        if (count <= 0 && CountedDeferral.isClosed(owner))
            CountedDeferral.getTarget(owner).run();
    }
}
