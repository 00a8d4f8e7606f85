/*
 * Reports a fixed ChildShutdown to a StreamCallback when run; equality and hash depend only on the
 * target, so two closures for the same callback are equal even when their results differ.
 */
package prirono.io;

import prirono.Assert;
import prirono.ChildShutdown;
import prirono.StreamCallback;
import prirono.Task;

/** Closure which reports a result to a StreamCallback when run. Closures for
 * equal targets are equal. */
public final class StopClosureEq implements Task {
    private final StreamCallback target;
    private final ChildShutdown reason;

    public StopClosureEq(StreamCallback target, ChildShutdown retValue) {
        if (target == null) Assert.check(false, "prirono.util.misc.Closure.java(Closure.java:130)");
        this.target = target;
        this.reason = retValue;
    }

    @Override
    public void run() {
        target.onResult(reason);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof StopClosureEq)) return false;
        StopClosureEq chain = (StopClosureEq) o;
        // The reason is left out here, matching hashCode, so hash-based collections treat closures
        // with different reasons as one.
        return target.equals(chain.target);
    }

    @Override
    public String toString() {
        return "ClosureStopEq of " + target;
    }

    @Override
    public int hashCode() {
        return target.hashCode();
    }
}
