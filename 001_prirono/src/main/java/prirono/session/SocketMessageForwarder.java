/*
 * Passes every packet the handshake connection receives to the ConnectionHandler that owns the
 * connecting task, through doHandleHandshakeReply.
 */
package prirono.session;

import prirono.xml.XmlElement;
import prirono.xmlsession.PacketConsumer;

public class SocketMessageForwarder implements PacketConsumer
{
   final SocketConnectedTask owner;

   public void consume(XmlElement paramXmlElement)
   {
      ConnectionHandler.doHandleHandshakeReply(SocketConnectedTask.getOwner(this.owner), paramXmlElement);
   }

   SocketMessageForwarder(SocketConnectedTask paramSocketConnectedTask)
   {
      this.owner = paramSocketConnectedTask;
   }
}
