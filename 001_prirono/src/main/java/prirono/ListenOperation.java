/*
 * Blocking operation that opens a listening TCP socket through a selector and then sets up
 * accepting on it. createOp opens the listener and reports either OK or a 40102 reason carrying
 * the exception message. onShutdownComplete then takes one of two paths. On failure it aborts any
 * listener and enqueues this operation back on the receiver. On success it publishes the actual
 * local address and installs an AcceptTask.
 */
package prirono;

import java.io.IOException;

import prirono.io.Runnables;

public class ListenOperation extends BlockingOp {
  TcpServerSocket listener;
  final TcpSocketFactory factory;
  private final SocketReceiver receiver;
  private final TcpSelector selector;
  private final TcpSocketAddress socketAddress;

  ListenOperation(TcpSocketFactory factory, final TaskContext context, String name, SocketReceiver receiver, TcpSelector selector, TcpSocketAddress socketAddress){
    super(context, name);
    this.factory= factory;
    this.receiver= receiver;
    this.selector= selector;
    this.socketAddress= socketAddress;
    registerChild(receiver);
  }

  @Override
  protected ShutdownReason createOp() {
    try {
      listener= selector.newTcpConnection(socketAddress.address, socketAddress.reuseAddr);
    } catch (IOException e) {
      EngineLog.log(e, "Cannot listen on "+socketAddress, 15, "osf2tcp");
      return StatusFactory.reasonOf(40102, e.getMessage());
    }

    return StatusCode.OK;
  }

  /**
   * On failure close the listener and hand this operation back to the receiver; otherwise start accepting
   * connections.
   */
  @Override
  protected void onShutdownComplete() {
    if (!isValid()) {
      if (listener!=null) {
        listener.abort(getChildShutdown());
      }

      receiver.enqueueFor(this, "listener");
    } else {
      Address localAddress= listener.getLocalAddress();

      // The bound address can differ from the requested one, for example when port 0 asks the
      // system for a free port. In that case the receiver is given the bound address.
      if (!localAddress.sameAs(socketAddress.address)) {
        receiver.setLocalAddress(new TcpSocketAddress(localAddress));
      }

      AcceptTask acceptTask= new AcceptTask(this, receiver);
      receiver.offer(Runnables.createShutdownClosure(listener));
      receiver.ensureRunning();
      listener.setAcceptHandler(acceptTask);
    }
  }

}
