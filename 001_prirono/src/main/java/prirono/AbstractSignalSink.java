package prirono;

/**
 * Tick and error sink where ticks must never arrive and errors are ignored.
 */
public abstract class AbstractSignalSink extends AbstractFlag
  implements TickSink, ErrorSink

{

  @Override
  public final void onTick(long ts)
  {
    throw new RuntimeException("This cannot happen!");
  }

  @Override
  public final void onError(Throwable t) {
  }
}
