package prirono.io;

import prirono.Action;
import prirono.Task;

/** A closure which performs an action when run. Closures for equal actions are equal. */
public final class ShutdownClosure implements Task {
    private final Action target;

    /** Creates a new closure which, when run, performs the given action. */
    public ShutdownClosure(Action target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.trigger();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ShutdownClosure))
            return false;
        ShutdownClosure token = (ShutdownClosure) o;
        // Equality and hashCode depend only on target, so closures for equal actions match in hash
        // sets and cancellation.
        return target.equals(token.target);
    }

    @Override
    public String toString() {
        return "ClosureShutdown of " + target;
    }

    @Override
    public int hashCode() {
        return target.hashCode();
    }
}
