/*
 * Runs when a socket connection attempt finishes. A valid stream is wrapped in a ConnectionLogger
 * handshake that becomes a child of the owner, with a shutdown task and a packet forwarder
 * attached before it starts. An invalid stream makes the owner retry the connection.
 */
package prirono.session;

import prirono.ListeningSocket;
import prirono.ConnectingStream;
import prirono.TaskQueue;
import prirono.io.OctoBuffer;
import prirono.xml.XmlElement;

public class SocketConnectedTask implements Runnable
{
   final ConnectionHandler owner;

   public void run()
   {
      ConnectionHandler.doUpdateProgress(this.owner);

      if (this.connection.isValid())
      {
         ConnectionHandler.getCore(this.owner).logMessage("We are connected (SocketConnection).", 15, "scon");

         ListeningSocket localListeningSocket = this.connection.getConnectedStream();

         ConnectionHandler.setHandshake(this.owner, new ConnectionLogger(this, this.owner.component, new OctoBuffer(), localListeningSocket, "josa2"));

         ConnectionHandler.doAddChild(this.owner, (TaskQueue)ConnectionHandler.getHandshake(this.owner));
         // The shutdown task gets the same host and port so that it can reconnect to them.
         ConnectionHandler.getHandshake(this.owner).offer(new SocketShutdownTask(this, this.host, this.port));
         // The consumer is set before start, and the connect packet is sent only after start.
         ConnectionHandler.getHandshake(this.owner).setConsumer(new SocketMessageForwarder(this));

         ConnectionHandler.getHandshake(this.owner).start();

         // The first packet sent offers protocol version v1.
         ConnectionHandler.getHandshake(this.owner).consume(new XmlElement("prirono-connect").setAttribute("supportedversions", "v1"));
      }
      else
      {
         ConnectionHandler.doRetryConnect(this.owner);
      }
   }

   SocketConnectedTask(ConnectionHandler paramConnectionHandler, ConnectingStream paramConnectingStream, String paramString, int paramInt)
   {
      this.owner = paramConnectionHandler;
      this.connection = paramConnectingStream;
      this.host = paramString;
      this.port = paramInt;
   }

   static ConnectionHandler getOwner(SocketConnectedTask paramSocketConnectedTask)
   {
      return paramSocketConnectedTask.owner; } 
   private final ConnectingStream connection;
   private final String host;
   private final int port;
}
