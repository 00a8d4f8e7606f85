/*
 * Turns a time-info reply into a status report for a probe listener. Only live info is handled;
 * any other kind is ignored, and the listener is not called.
 */
package prirono.session;

import prirono.osa2.listeners.TimeInfoListener;

public class TimeInfoHandler implements TimeInfoListener
{
   final PlaySession owner;

   /**
    * Sets status code 0 with the given texts plus the raw maxlive, downloaded and wallclock
    * values, then reports the status.
    */
   private void logLiveStatus(TimeInfoLive paramTimeInfoLive, String paramString1, String paramString2)
   {
      this.status.setStatus(paramString1, 0, paramString2 + ". (maxlive:" + paramTimeInfoLive.maxLive + ", currentdownloaded:" + paramTimeInfoLive.currentdownloaded + ", now:" + paramTimeInfoLive.wallClock + ")", true);

      this.listener.onReply(this.status);
   }

   public void gotTimeInfo(TimeInfo paramTimeInfo)
   {
      if ((paramTimeInfo instanceof TimeInfoLive))
      {
         TimeInfoLive localTimeInfoLive = (TimeInfoLive)paramTimeInfo;
         // -1 marks a missing value, so either one being missing gives the no-description status.
         if ((localTimeInfoLive.currentdownloaded == -1L) || (localTimeInfoLive.maxLive == -1L))
         {
            logLiveStatus(localTimeInfoLive, "No description available. ", "Time-info message had no currentdownloaded or maxlive set. ");
         }
         else if (localTimeInfoLive.currentdownloaded - localTimeInfoLive.maxLive >= 10000L)
         {
            // Reached when currentdownloaded is at least 10000 above maxLive. Example: 50000 and
            // 38000 give 12000, so code 4 is reported. 45000 and 38000 give only 7000, so the
            // not-fast-enough status with code 0 is reported instead.
            this.status.setStatus("Downloading data. ", 4, "Play session is running OK. " + SessionStatus.describeTimes(localTimeInfoLive), true);

            this.listener.onReply(this.status);
         }
         else
         {
            logLiveStatus(localTimeInfoLive, "Not downloading data fast enough. ", "Downloading is less than 10 seconds ahead of max-live. " + SessionStatus.describeTimes(localTimeInfoLive));
         }
      }
   }

   TimeInfoHandler(PlaySession paramPlaySession, SessionStatus paramSessionStatus, ProbeReplyListener paramProbeReplyListener)
   {
      this.owner = paramPlaySession;
      this.status = paramSessionStatus;
      this.listener = paramProbeReplyListener;
   }

   private final SessionStatus status;
   private final ProbeReplyListener listener;
}
