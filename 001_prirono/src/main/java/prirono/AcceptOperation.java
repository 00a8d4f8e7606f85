/*
 * Performs one blocking accept on a TCP server socket for a SocketReceiver, which is registered as
 * its child. createOp stores the accepted listener, or logs and returns 40102 with the exception
 * text. onShutdownComplete then delivers that listener on success, or fails it and queues the
 * receiver on failure.
 */
package prirono;

import java.io.IOException;

public final class AcceptOperation extends BlockingOp
{

  ListeningSocket listener;
  final SocketReceiver socket;
  final TcpServerSocket server;
  final Runnable onAccept;

  @Override
  protected void onShutdownComplete()
  {
    // A valid status with a null listener delivers nothing. Either way, the accept handler is put
    // back while the receiver is still open.
    if (isValid()) {
      if (listener != null) {
        socket.onPacket(null, listener);
      }
    } else {
      if (listener != null) {
        listener.onResult(getChildShutdown());
      }
      socket.enqueueFor(this, "accept");
    }
    if (socket.isOpen()) {
      server.setAcceptHandler(onAccept);
    }
  }

  @Override
  protected ShutdownReason createOp()
  {
    try
    {
      listener = server.accept();
    } catch (IOException e) {
      EngineLog.log(e, "While accepting on " + server, 10, "osf2tcp");
      return StatusFactory.reasonOf(40102, e.getMessage());
    }

    return StatusCode.OK;
  }

  AcceptOperation(SocketReceiver socket, TcpServerSocket server, Runnable onAccept, String name)
  {
    super(socket.getComponent(), name);
    this.socket = socket;
    this.server = server;
    this.onAccept = onAccept;

    registerChild(socket);
  }
}
