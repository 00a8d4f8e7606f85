package prirono;

/**
 * Tick and error sink where ticks must never arrive and errors are ignored.
 */
public abstract class AbstractSignalSink extends AbstractFlag
  implements TickSink, ErrorHandler

{

  @Override
  public final void onTick(long ts)
  {
    throw new RuntimeException("This cannot happen!");
  }

  @Override
  public final void onError(Throwable t) {
  }

  @Override
  public void onSignal() {
  }

  private boolean woken;

  /**
   * Wakes the working thread that waits on this sink; the caller holds the lock. Returns true
   * when no wakeup was pending yet.
   */
  public final boolean wakeUp(Object lock)
  {
    boolean first = !woken;
    woken = true;
    ((AbstractFlag) lock).signalAll();
    return first;
  }

  /**
   * Called under the lock with a wait of millis (0: nothing is timed). Waits there while nothing
   * is timed and returns true to prepare again; a timed wait goes on in awaitFor.
   */
  public final boolean awaitOn(AbstractFlag lock, long millis)
  {
    if (!woken && millis == 0)
      lock.await();
    if (woken || millis == 0) {
      woken = false;
      return true;
    }
    return false;
  }

  /** Waits at most millis for a wakeup. */
  public final void awaitFor(long millis)
  {
    synchronized (this) {
      if (!woken)
        awaitMillis(millis);
      woken = false;
    }
  }

  /** The working thread ends, with the error that ended it or null. */
  public final void finish(Throwable error)
  {
    if (error != null)
      onError(error);
  }
}
