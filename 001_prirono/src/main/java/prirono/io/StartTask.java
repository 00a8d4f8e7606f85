/*
 * Defers a call to start on a Startable until the task is run; toString names the target.
 */
package prirono.io;

import prirono.Startable;

/** Starts the target when run. */
public class StartTask implements Runnable {
    private final Startable target;

    StartTask(Startable target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.start();
    }

    @Override
    public String toString() {
        return "arStart of " + target;
    }
}
