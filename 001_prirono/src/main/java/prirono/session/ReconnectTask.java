/*
 * Queued retry that reports progress, logs, clears the connecting flag and then connects again to
 * the stored host and port. The flag is cleared before doConnect runs.
 */
package prirono.session;

public class ReconnectTask implements Runnable
{
   final ConnectionHandler owner;

   public void run()
   {
      ConnectionHandler.doUpdateProgress(this.owner);
      ConnectionHandler.getCore(this.owner).logMessage("Re-connecting to the same addrees and port after wait.", 15, "scon");

      ConnectionHandler.setConnecting(this.owner, false);
      ConnectionHandler.doConnect(this.owner, this.host, this.port);
   }

   ReconnectTask(ConnectionHandler paramConnectionHandler, String paramString, int paramInt)
   {
      this.owner = paramConnectionHandler;
      this.host = paramString;
      this.port = paramInt;
   }

   private final String host;
   private final int port;
}
