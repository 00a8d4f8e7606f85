/*
 * Detaches a PacketConsumer from a BaseStreamSession. When stopped is true, it logs and points the
 * connection's consumer back at the session itself; otherwise it removes the receiver from the
 * session's listeners.
 */
package prirono.session;

import prirono.xmlsession.PacketConsumer;

public class ReceiverStopTask implements Runnable {
     
    final BaseStreamSession owner;
    private final boolean stopped;
    private final PacketConsumer receiver;

    @Override
    public void run() {
      // Each branch does only its own step: the stopped branch leaves the listeners untouched, and
      // the other branch leaves the connection's consumer unchanged.
      if (stopped) {
        owner.logMessage(owner.logPrefix + "XmlReceiver is not taking all input anymore.", 15);
        BaseStreamSession.getConnection(owner).setConsumer(owner);
      } else {
        BaseStreamSession.getListeners(owner).removeKey(receiver);
      }
    }
    
    ReceiverStopTask(BaseStreamSession applicationScope, boolean stop, PacketConsumer xmlReceiver) {
      owner = applicationScope;
      stopped = stop;
      receiver = xmlReceiver;
    }
  }
