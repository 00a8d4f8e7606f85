/*
 * Accept handler for a listening socket. Each run re-registers this task on the listener and
 * starts an AcceptOperation for the receiver.
 */
package prirono;

public class AcceptTask implements Runnable {
  final ListenOperation listenOp;
  private final SocketReceiver receiver;
  final String description;

  @Override
  public void run() {
    // Clearing before setting replaces any existing registration of this task.
    listenOp.listener.clearAcceptHandler(this);
    listenOp.listener.setAcceptHandler(this);
    new AcceptOperation(receiver, listenOp.listener, this, description).start();
  }

  AcceptTask(ListenOperation listenOp, SocketReceiver receiver){
    this.listenOp= listenOp;
    this.receiver= receiver;
    description= "Accept "+listenOp.listener.getLocalAddress();
  }
}
