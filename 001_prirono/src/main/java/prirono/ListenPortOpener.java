/*
 * For each entry in the owner's task array, resolves the entry's to host through the owner's
 * lookup. It then opens a listening Source on the from address, whose ConnectionStarter targets
 * that address and port, and adds the Source as a child of the owner.
 */
package prirono;

public class ListenPortOpener implements Runnable
{

  final BatchOperation owner;

  ListenPortOpener(BatchOperation owner) {
    this.owner = owner;
  }

  @Override
  public void run(){
    for(int i = 0; i < BatchOperation.tasksOf(owner).length; i++){

      TcpSocketAddress tcpAddress = new TcpSocketAddress(BatchOperation.tasksOf(owner)[i].getFrom());
      EngineLog.logDebug("opening listening ports to: " + tcpAddress , "hto");

      IpAddress ipAddress = BatchOperation.lookupOf(owner).resolve(BatchOperation.tasksOf(owner)[i].getTo().getHost());
      final ConnectionStarter starter = new ConnectionStarter(owner, new Address(ipAddress, BatchOperation.tasksOf(owner)[i].getTo().getPort()));

      Source source = tcpAddress.create(owner.getContext().socketContext(), starter);
      BatchOperation.addChild(owner, source);
    }
  }
}
