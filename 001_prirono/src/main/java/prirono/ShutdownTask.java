/*
 * Deferred shutdown of owner, triggered by cause.
 */
package prirono;

public class ShutdownTask implements Runnable
{

  final ShutdownCoordinator owner;
  private final boolean essential;
  private final TaskQueue cause;
  private final int exitCode;
  private final String reason;

  ShutdownTask(ShutdownCoordinator owner, boolean essential, TaskQueue cause, int exitCode, String reason)
  {
    this.owner = owner;
    this.essential = essential;
    this.cause = cause;
    this.exitCode = exitCode;
    this.reason = reason;
  }

  @Override
  public void run() {
    // Nothing happens once owner is closed. An exitCode of 0 copies the cause's status with the
    // reason text, and any other code shuts down with that code; essential only adds a log line.
    if (!owner.isClosed())
    {
      if (essential) {
        EngineLog.logInfo("We shutdown " + owner + " because essential object " + cause + " shutdown with status " + cause.getStatusText(), 15, "StdShtdn");
      }

      if (exitCode == 0)
        owner.takeOverStatus(cause, reason);
      else
        owner.shutdownWithCode(exitCode);
    }
  }
}
