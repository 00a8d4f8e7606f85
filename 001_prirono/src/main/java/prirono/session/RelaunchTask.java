/*
 * Queued task that reports progress, logs, clears the connecting flag and then starts the whole
 * system again through the owner.
 */
package prirono.session;

public class RelaunchTask implements Runnable
{
   final ConnectionHandler owner;

   public void run()
   {
      ConnectionHandler.doUpdateProgress(this.owner);
      ConnectionHandler.getCore(this.owner).logMessage("Re-launching after wait.", 15, "scon");

      ConnectionHandler.setConnecting(this.owner, false);
      ConnectionHandler.doStartSystem(this.owner);
   }

   RelaunchTask(ConnectionHandler paramConnectionHandler)
   {
      this.owner = paramConnectionHandler;
   }
}
