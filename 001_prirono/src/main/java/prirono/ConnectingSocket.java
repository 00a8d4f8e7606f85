/*
 * Tracks one connection attempt to an endpoint and ends it as a shutdown status. Success is a
 * shutdown with 40001 after completeWith stores the connected socket. Failures go through the fail
 * methods, which replace malformed statuses. onEvent ends the attempt with a child's reason and
 * lets go of the stored socket.
 */
package prirono;

public abstract class ConnectingSocket extends ForwardingOperation
  implements StartableTask, EventListener

{

  public final ConnectContext context;
  protected AbstractAddress endpoint;
  private ConnectedSocket connectedSocket;

  public final void failWithReason(ShutdownStatus reason, String desc)
  {
    // Only a status that is closed and not valid is taken over; anything else is logged and
    // becomes 40029.
    if ((!reason.isValid()) && (reason.isClosed())) {
      takeOverStatus(reason, desc);
    } else {
      EngineLog.logInfo(this + " tries to fail with strange status: " + reason.getId(), 5, "socksys");
      shutdownWithCode(40029);
    }
  }

  public final void failWithCode(int code) {
    // Codes outside 40000 to 69999 become 40029, so a running code such as 10000 fails as Generic
    // error.
    if (!StatusMessages.isShutdownCode(code)) {
      EngineLog.logInfo(this + " tries to fail with strange status: " + StatusMessages.describe(code), 5, "socksys");

      code = 40029;
    }
    ShutdownReason reason = StatusFactory.reasonByCode(code);
    failWithStatus(reason);
  }

  public final void failWithStatus(ShutdownReason reason)
  {
    // OK is swapped for INTERNAL_ERROR, so this path never reports success.
    if (reason == StatusCode.OK) {
      EngineLog.logInfo(this + " tries to fail with strange status: " + reason, 5, "socksys");

      reason = StatusCode.INTERNAL_ERROR;
    }
    shutdownWithReason(reason);
  }

  protected final void completeWith(ConnectedSocket socket)
  {
    if (connectedSocket != null) {
      Assert.check(false, this + " completed twice: " + socket + " then " + connectedSocket);
    }

    // If the attempt is already closed, the late socket is stopped with STOP and not kept. A
    // socket that is itself closed passes its own status to failWithReason.
    if (isClosed()) {
      EngineLog.logInfo("Aborted connection attempt succeeded: stopping " + socket, 15, "socksys");

      socket.onResult(ChildShutdown.STOP);
    } else if (socket.isClosed()) {
      failWithReason(socket, "socket");
    } else {
      connectedSocket = socket;
      if (context.system.settings.logEnabled) {
        EngineLog.logInfo("Connection completed: for " + endpoint + " use " + socket, 15, "socksys");
      }

      shutdownWithCode(40001);
    }
  }

  @Override
  public final void start() {
  }

  @Override
  public final void onEvent(ChildShutdown reason)
  {
    shutdownWithReason(reason);
    nevermindChild(connectedSocket, reason);
    connectedSocket = null;
  }

  @Override
  public final String toString() {
    return "ConnectingSocket:" + endpoint;
  }

  public final void setEndpoint(AbstractAddress endpoint)
  {
    this.endpoint = endpoint;
  }

  protected ConnectingSocket(ConnectContext context, AbstractAddress endpoint)
  {
    super(context.component);
    this.context = context;
    this.endpoint = endpoint;
  }
}
