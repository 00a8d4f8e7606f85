/*
 * Connect handler that ConnectOperation installs when connect did not finish at once. Each run
 * checks whether the socket has connected by now.
 */
package prirono;

import java.io.IOException;

public class ConnectFinisher implements Runnable
{

  final ConnectOperation owner;
  private final ConnectingStream eventLoop;
  private final Runnable onConnected;

  @Override
  public void run()
  {
    // The pending ConnectTask is cancelled first, even if the socket is still connecting. A false
    // check leaves this handler installed for a later run.
    eventLoop.cancel(onConnected);
    try {
      if (owner.socket.checkConnected()) {
        owner.socket.clearConnectHandler(this);
        eventLoop.connect(owner.socket);
      }
    } catch (IOException e) {
      // ChildShutdown sets status 40100 with the message, then closes the socket.
      eventLoop.failWithStatus(StatusFactory.reasonOf(40100, "finishConnect(): " + e.getMessage()));
      owner.socket.onFinish();
    }
  }

  ConnectFinisher(ConnectOperation owner, ConnectingStream eventLoop, Runnable onConnected)
  {
    this.owner = owner;
    this.eventLoop = eventLoop;
    this.onConnected = onConnected;
  }
}
