/*
 * Queued task that logs the call and stores the given stream info listener on the owner's core,
 * replacing any earlier one when the task runs.
 */
package prirono.session;

import prirono.osa2.listeners.StreamInfoListener;

public class SetStreamInfoListenerTask implements Runnable
{
   final StreamController owner;

   @Override
   public void run()
   {
      StreamController.getCore(this.owner).logMessage("setMultiStreamInfoListener called", 15, "stmplw");
      StreamController.getCore(this.owner).streamInfoListener = listener;
   }

   SetStreamInfoListenerTask(StreamController paramStreamController, StreamInfoListener paramStreamInfoListener)
   {
      this.owner = paramStreamController;
      this.listener = paramStreamInfoListener;
   }

   private final StreamInfoListener listener;
}
