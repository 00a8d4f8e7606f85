/*
 * Runs after the handshake connection has shut down. If the owner has a session, that session gets
 * a connect I/O error and fails with code 40004. After that, a handshake that is no longer valid
 * leads to a reconnect to the same host and port, while a valid one is only logged.
 */
package prirono.session;

import prirono.ChildShutdown;
import prirono.problem.ProblemFactory;

public class SocketShutdownTask implements Runnable
{
   final SocketConnectedTask owner;

   public void run()
   {
      ConnectionHandler.doUpdateProgress(SocketConnectedTask.getOwner(this.owner));
      ConnectionHandler.getCore(SocketConnectedTask.getOwner(this.owner)).logMessage("XmlExchangeSocket completed shutdown.", 15, "scon");

      // The socket's status text is logged only when there is a session to fail.
      if (ConnectionHandler.getSession(SocketConnectedTask.getOwner(this.owner)) != null)
      {
         ConnectionHandler.getCore(SocketConnectedTask.getOwner(this.owner)).logMessage("socket reason: " + ConnectionHandler.getHandshake(SocketConnectedTask.getOwner(this.owner)).getStatusText(), 15, "scon");
         // The error is handed over through onResult before fail is called.
         ConnectionHandler.getSession(SocketConnectedTask.getOwner(this.owner)).onResult(ChildShutdown.wrap(ProblemFactory.connectIoError("socket connection broke down.")));

         ConnectionHandler.getSession(SocketConnectedTask.getOwner(this.owner)).fail(40004);
      }

      if (!ConnectionHandler.getHandshake(SocketConnectedTask.getOwner(this.owner)).isValid())
      {
         ConnectionHandler.doReconnect(SocketConnectedTask.getOwner(this.owner), this.host, this.port);
      }
      else ConnectionHandler.getCore(SocketConnectedTask.getOwner(this.owner)).logMessage("Socket shutdown ok.", 15, "scon");
   }

   SocketShutdownTask(SocketConnectedTask paramSocketConnectedTask, String paramString, int paramInt)
   {
      this.owner = paramSocketConnectedTask;
      this.host = paramString;
      this.port = paramInt;
   }

   private final String host;
   private final int port;
}
