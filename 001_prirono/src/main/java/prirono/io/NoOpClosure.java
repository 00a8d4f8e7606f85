package prirono.io;

import prirono.Task;

/** A closure which does nothing when run. */
public class NoOpClosure implements Task {
    @Override
    public void run() {}

    /** Constructor for package-only access. */
    NoOpClosure() {}

    @Override
    public String toString() {
        // Text for logging only.
        return "arNothingEq";
    }
}
