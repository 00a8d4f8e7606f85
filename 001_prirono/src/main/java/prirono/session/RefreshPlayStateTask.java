/*
 * Resets the owner's four change trackers and refreshes only what had a value. Stream info is
 * refreshed when the stream or rate tracker held one, and source info when the source or multicast
 * tracker held one.
 */
package prirono.session;

public class RefreshPlayStateTask implements Runnable
{
   final PlaySession owner;

   public void run()
   {
      // Non-short-circuit OR so that both trackers are cleared.
      if ((PlaySession.getStreamStatus(this.owner).clearValue() | PlaySession.getRateStatus(this.owner).clearValue()))
         PlaySession.refreshStreamInfo(this.owner);
      if ((PlaySession.getSourceStatus(this.owner).clearValue() | PlaySession.getMcastStatus(this.owner).clearValue()))
         PlaySession.refreshSource(this.owner);
   }

   RefreshPlayStateTask(PlaySession paramPlaySession)
   {
      this.owner = paramPlaySession;
   }
}
