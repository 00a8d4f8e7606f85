package prirono;

/**
 * Wait/notify based signalling between threads. The caller must hold this flag's monitor.
 */
public abstract class AbstractFlag {
  /** Wait without a timeout; delegates to {@link #awaitMillis awaitMillis(0)}. */
  final public void await() { awaitMillis(0); }

  /** Wake a single thread that is waiting on this flag. */
  final public void signal() { notify(); }

  /**
   * Factory method to create a {@link NamedFlag} for the given target and name.
   * 
   * @param flag
   *            the target.
   * @param hasBeenSeen
   *            the name.
   * @return the new {@link AbstractFlag}.
   */
  final public static AbstractFlag named(Object flag, String hasBeenSeen) {
    // The second argument is used only as the flag's name in toString.
    return new NamedFlag(flag, hasBeenSeen);
  }

  /**
   * Wait on this flag via {@link java.lang.Object#wait(long)}. A negative timeout is reported; an interrupt is logged.
   * 
   * @param timeout
   *            the number of milliseconds to wait, zero for no timeout.
   */
  final public void awaitMillis(long timeout) {
    // A negative timeout is only reported here; Object.wait then throws IllegalArgumentException.
    if (timeout<0) Assert.checkSoft(false, "Negative wait parameter");

    try {
      // wait can return on timeout or spuriously without a signal, so callers should recheck their
      // condition.
      wait(timeout);
    } catch (InterruptedException e) {
      // Catching the interrupt clears the thread's interrupt status; the call simply returns.
      EngineLog.log(e, null, 5, "Unexpected interrupt");
    }
  }

  /** Wake all threads that are waiting on this flag. */
  final public void signalAll() { notifyAll(); }

  /**
   * Factory method to create a {@link LockObject} for the given object.
   * 
   * @param barrier
   *            the object.
   * @return the new {@link AbstractFlag}.
   */
  final public static AbstractFlag lockFor(Object barrier) {
    return new LockObject(barrier);
  }
}
