package prirono;

import prirono.io.OctoBuffer;

/**
 * Connection marker that reports connected state, priorities and listeners.
 */
public abstract interface EventSource extends ConnectionMarker
{

  public abstract boolean isConnected();

  public abstract int read(OctoBuffer buffer);

  /**
   * Same as read, but reads at most the given count.
   */
  public abstract int readBounded(OctoBuffer buffer, int limit);

  public abstract void addListener(SourceListener listener);

  public abstract void removeListener(SourceListener listener);
}
