package prirono;

/** Callbacks related to waiting on an {@link AbstractFlag}. */
public interface FlagWaiter {

  public abstract void onTimeout(long newTimeout);

  public abstract void onFailure(Throwable cause);

  /**
   * Two variants of check: one without a timeout and one with a timeout.
   */
  public abstract boolean check(AbstractFlag flag);

  public abstract boolean check(AbstractFlag flag, long timeout);
}
