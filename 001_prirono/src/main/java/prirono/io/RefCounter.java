package prirono.io;

import prirono.AbstractFlag;

/**
 * A simple reference counter which activates its flag when the count rises
 * to one.
 */
public final class RefCounter {

    private final AbstractFlag lock = AbstractFlag.lockFor(this);
    private int count;

    public RefCounter(int init) {
        count = init;
    }

    public void acquire() {
        synchronized (lock) {
            count++;
            // Activates the flag only on the move from 0 to 1; release never deactivates it.
            if (count == 1)
                lock.signalAll();
        }
    }

    public void release() {
        synchronized (lock) {
            count--;
        }
    }
}
