/*
 * Queued task that logs the call and stores the given metadata listener on the owner's core,
 * replacing any earlier one when the task runs.
 */
package prirono.session;

import prirono.osa2.listeners.UMetaDataListener;

public class SetUMetaDataListenerTask implements Runnable
{
   final StreamController owner;

   @Override
   public void run()
   {
      StreamController.getCore(this.owner).logMessage("setUMetaDataListener called", 15, "stmplw");
      StreamController.getCore(this.owner).metaDataListener = listener;
   }

   SetUMetaDataListenerTask(StreamController paramStreamController, UMetaDataListener paramUMetaDataListener)
   {
      this.owner = paramStreamController;
      this.listener = paramUMetaDataListener;
   }

   private final UMetaDataListener listener;
}
