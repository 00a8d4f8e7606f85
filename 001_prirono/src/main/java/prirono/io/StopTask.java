/*
 * Delivers a fixed ChildShutdown reason to a StreamCallback each time it is run; unlike
 * StopClosureEq it keeps identity equality, and toString includes the reason.
 */
package prirono.io;

import prirono.ChildShutdown;
import prirono.StreamCallback;

/** Reports a result to a StreamCallback when run. */
public class StopTask implements Runnable {
    private final StreamCallback target;
    private final ChildShutdown reason;

    StopTask(StreamCallback target, ChildShutdown reason) {
        this.target = target;
        this.reason = reason;
    }

    @Override
    public void run() {
        target.onResult(reason);
    }

    @Override
    public String toString() {
        return "arStop for " + target + " with reason " + reason;
    }
}
