/*
 * Runnable that, when run, writes a completed-shutdown line to the held session's log.
 */
package prirono.session;

public class ShutdownCompleteLogTask implements Runnable {

  final BaseStreamSession client;

  @Override
  public void run() {
    client.logMessage("Completed shutdown.", 15);
  }

  ShutdownCompleteLogTask(BaseStreamSession aBaseStreamSession) {
    client = aBaseStreamSession;
  }
}
