/*
 * Queued task that logs the call, then stores the given listener on the owner's core, replacing
 * any earlier one. The change takes effect when the task runs, not when it is built.
 */
package prirono.session;

import prirono.osa2.listeners.StreamConfigurationListener;

public class SetStreamConfigurationListenerTask implements Runnable
{
   final StreamController owner;

   @Override
   public void run()
   {
      StreamController.getCore(this.owner).logMessage("setStreamConfigurationListener called", 15, "stmplw");
      StreamController.getCore(this.owner).streamConfigurationListener = listener;
   }

   SetStreamConfigurationListenerTask(StreamController paramStreamController, StreamConfigurationListener paramStreamConfigurationListener)
   {
      this.owner = paramStreamController;
      this.listener = paramStreamConfigurationListener;
   }

   private final StreamConfigurationListener listener;
}
