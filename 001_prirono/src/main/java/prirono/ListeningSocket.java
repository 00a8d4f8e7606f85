package prirono;

import prirono.io.OctoBuffer;

/**
 * Socket interface that exposes input and output endpoints and can try to start packet delivery to
 * a listener.
 */
public abstract interface ListeningSocket extends EventSource, StreamChannel
{

  public abstract Endpoint getInput();

  public abstract Endpoint getOutput();

  public abstract boolean tryStart(TaskContext context, OctoBuffer buffer, PacketListener listener);

  @Override
  public abstract TaskContext getContext();

  @Override
  public abstract void onFinish();

  /** Runs the task once the socket is done, as offer does. */
  default boolean offerTask(Runnable task) {
    return offer(task);
  }

  /** True once the socket has shut down, so it reports its own status. */
  default boolean isBlocked() {
    return isClosed();
  }

  /** Closes the socket. */
  default void close() {
    onFinish();
  }
}
