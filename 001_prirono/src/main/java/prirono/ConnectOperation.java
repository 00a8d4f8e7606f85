/*
 * Opens a TCP socket in createOp and starts connecting it to the destination, then hands the
 * outcome to the ConnectingStream in onShutdownComplete. A connect that finishes at once goes
 * straight to eventLoop.connect. One still pending queues a ConnectTask and installs a
 * ConnectFinisher that completes it later. A failure status aborts the socket, if one was created,
 * and fails the stream.
 */
package prirono;

import java.io.IOException;

public class ConnectOperation extends BlockingOp
{

  final TcpSocketFactory owner;
  TcpSocket socket;
  boolean connected;
  private final Address localAddress;
  private final TcpSelector socketFactory;
  private final boolean secure;
  private final TcpSocketAddress destination;
  private final ConnectingStream eventLoop;

  @Override
  protected void onShutdownComplete()
  {
    if (isValid()) {
      if (connected) {
        eventLoop.connect(socket);
      } else {
        ConnectTask signal = new ConnectTask(this, eventLoop);
        // The task is offered before the handler is set. The finisher keeps it so it can cancel it
        // once the socket connects.
        eventLoop.offer(signal);
        socket.setConnectHandler(new ConnectFinisher(this, eventLoop, signal));
      }
    } else {
      if (socket != null) {
        socket.abort(getChildShutdown());
      }

      eventLoop.failWithReason(this, "connecter");
    }
  }

  @Override
  protected ShutdownReason createOp()
  {
      try {
          // Without a local address the socket comes from newListenerSocket, and secure is not
          // used.
          if (localAddress == null) {
              socket = socketFactory.newListenerSocket();
          } else {
              socket = socketFactory.newSocket(secure, localAddress);
          }
      } catch (IOException e) {
          EngineLog.log(e, "Caught while connecting to " + destination, 15, "osf2tcp");
          return StatusFactory.reasonOf(40102, e.getMessage());
      }

      try {
          // A connect IOException returns 40100 without logging and leaves socket set, so
          // onShutdownComplete aborts it.
          connected = socket.connect(destination.address);

          return StatusCode.OK;
      } catch (IOException e) {
          return StatusFactory.reasonOf(40100, e.getMessage());
      }
  }

  ConnectOperation(TcpSocketFactory owner, TaskContext context,
                   String name, Address localAddress, TcpSelector socketFactory,
                   boolean secure, TcpSocketAddress destination, ConnectingStream eventLoop)
  {
    super(context, name);
    this.owner = owner;
    this.localAddress = localAddress;
    this.socketFactory = socketFactory;
    this.secure = secure;
    this.destination = destination;
    this.eventLoop = eventLoop;
  }
}
