/*
 * Concrete ImmediateShutdown whose eight overrides each just call the superclass and are final.
 * Subclasses such as ConnectingSocket get the inherited shutdown and runnable behaviour and cannot
 * override these methods.
 */
package prirono;

public class ForwardingOperation extends ImmediateShutdown
{

  @Override
  public final void scheduleShutdown(TaskQueue target)
  {
    super.scheduleShutdown(target);
  }

  @Override
  public final boolean executeRunnable(Runnable runnable)
  {
    return super.executeRunnable(runnable);
  }

  /**
   * Passes the task context straight to ImmediateShutdown; this class keeps no state of its own.
   */
  public ForwardingOperation(TaskContext context)
  {
    super(context);
  }

  @Override
  public final Runnable makeRunnable(ShutdownReason shutdownReason)
  {
    return super.makeRunnable(shutdownReason);
  }

  @Override
  public final void shutdownLater(ConnectionMarker object)
  {
    super.shutdownLater(object);
  }

  @Override
  public final Runnable codeRunnable(int exitCode)
  {
    return super.codeRunnable(exitCode);
  }

  @Override
  public final boolean shutdownFor(ConnectionMarker marker)
  {
    return super.shutdownFor(marker);
  }

  @Override
  public final boolean runShutdownTask(TaskQueue cause)
  {
    return super.runShutdownTask(cause);
  }

  @Override
  public final boolean shutdownTask(TaskQueue cause)
  {
    return super.shutdownTask(cause);
  }

}
