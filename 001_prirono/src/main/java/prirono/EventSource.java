package prirono;

import prirono.io.OctoBuffer;

/**
 * Connection marker that reports connected state, priorities and listeners.
 */
public abstract interface EventSource extends ConnectionMarker
{

  public abstract boolean isConnected();

  public abstract int getPriority(OctoBuffer buffer);

  /**
   * Same as getPriority, but with the given fallback value.
   */
  public abstract int getPriorityOr(OctoBuffer buffer, int fallback);

  public abstract void addListener(Action2 listener);

  public abstract void removeListener(Action2 listener);
}
