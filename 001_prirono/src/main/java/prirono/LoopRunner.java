/*
 * Runnable that calls the pump's dispatchIo(false, true) repeatedly until it returns false.
 */
package prirono;

public class LoopRunner implements Runnable {
    final NullChannel pump;

    @Override
    public void run() {
        do {
        } while (pump.dispatchIo(false, true));
    }

    LoopRunner(NullChannel pump) {
        this.pump = pump;
    }
}
