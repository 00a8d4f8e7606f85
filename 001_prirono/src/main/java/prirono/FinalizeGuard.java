package prirono;

/**
 * Base of objects that hold a system resource. Guarding is switched off once the engine has
 * failed.
 */
public abstract class FinalizeGuard {
    /**
     * volatile so a switch made on one thread is seen by all others.
     */
    static volatile boolean enabled = true;

    public static void setEnabled(boolean on) {
        enabled = on;
    }
}
