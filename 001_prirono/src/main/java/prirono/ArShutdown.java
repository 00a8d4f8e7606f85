/*
 * Captures a status code and a reason so that a later run() calls doShutdown on the target with
 * them, which lets a shutdown be queued as an ordinary Runnable.
 */
package prirono;

public class ArShutdown implements Runnable {
    final AbstractShutdown shutdownTarget;
    private final int status;
    private final Object reason;

    @Override
    public void run() {
        this.shutdownTarget.doShutdown(this.status, this.reason);
    }

    ArShutdown(AbstractShutdown target, int code, Object cause) {
        this.shutdownTarget = target;
        this.status = code;
        this.reason = cause;
    }

    @Override
    public String toString() {
        return "arShutdown(" + this.reason + ") on " + this.shutdownTarget;
    }
}
