/*
 * Queued task that logs the on-demand seek request, then asks the owner's core to start playing
 * with the byte 4 and the stored position.
 */
package prirono.session;

public class PlayOndemandTimePositionTask implements Runnable
{
   final StreamController owner;

   @Override
   public void run()
   {
      StreamController.getCore(this.owner).logMessage("playOndemandTimePosition(" + this.position + ") called", 15, "stmplw");
      StreamController.getCore(this.owner).startPlay((byte) 4, this.position);
   }

   PlayOndemandTimePositionTask(StreamController paramStreamController, long paramLong)
   {
      this.owner = paramStreamController;
      this.position = paramLong;
   }

   private final long position;
}
