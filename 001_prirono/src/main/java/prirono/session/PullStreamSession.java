/*
 * Session that pulls a stream over an XmlSession. The constructor builds a PullSession child that
 * opens the stream and a ListenInfoSession for playback, and indexes the offered players by id.
 * After onStart starts the PullSession, a PlaySession given to setPlayingSession is attached
 * through startPlaying once isReady holds. isReady needs this session open, the PullSession valid
 * and no pending auth. Server commands for player types, player selection and player validation
 * are answered here, and every other command is passed to the StreamEventListener.
 */
package prirono.session;

import prirono.ManagedOperation;
import prirono.StringSink;
import prirono.TaskContext;
import prirono.io.CharsetCodec;
import prirono.xml.XmlElement;
import prirono.osa2.listeners.StreamStartStopListener;
import prirono.collections.ObjectHashMap;
import prirono.collections.ObjectMap;
import prirono.xmlsession.PacketConsumer;
import prirono.xmlsession.XmlSession;
import prirono.problem.InternalProblem;
import prirono.problem.ProblemFactory;

public final class PullStreamSession extends BaseStreamSession implements PacketConsumer
{
   /**
    * When openWaiter is set, the call counts only before the PullSession is open: it stores the
    * info, sends it, clears waitingForAuth and retries startPlaying. Once the PullSession is open,
    * the call is only logged. Without openWaiter, the info is stored and is sent right away only
    * if the PullSession is valid.
    */
   public void setAuth(String paramString1, String paramString2)
   {
      if (this.openWaiter != null)
      {
         if (this.pullHandler.isOpen())
         {
            logMessage("Someone is asking us to set auth info, but we are still waiting for isopen. ", 15);
            return;
         }
         this.authHash = paramString2;
         this.authInfo = paramString1;
         sendAuthOptions();
         this.waitingForAuth = false;
         startPlaying();
      }
      else
      {
         this.authHash = paramString2;
         this.authInfo = paramString1;
         if (this.pullHandler.isValid())
         {
            logMessage("Someone is asked us to (re-)set auth after session is open - we do that. ", 15);
            sendAuthOptions();
         }
      }
   }

   private void sendPlayerTypes()
   {
      // With no players, there is nothing to report and no packet is sent.
      if (this.players.isEmpty())
         return;

      XmlElement localXmlElement = new XmlElement("e").setAttribute("cmd", "playertype");

      // Each known player adds one child element to a single playertype packet.
      Object[] arrayOfObject = this.players.valuesArray();
      for (int i = 0; i < arrayOfObject.length; i++)
      {
         PlayerInfo localPlayerInfo = (PlayerInfo)arrayOfObject[i];
         localXmlElement.addChild(localPlayerInfo.toPlayerElement());
      }
      sendMessage(localXmlElement);
   }

   private void sendAuthOptions()
   {
      // Both values are needed; with either one missing, nothing is sent.
      if ((this.authHash == null) || (this.authInfo == null))
         return;

      XmlElement localXmlElement = new XmlElement("e");
      localXmlElement.setAttribute("cmd", "setoptions");
      localXmlElement.setAttribute("authinfo", this.authInfo);
      localXmlElement.setAttribute("authhash", this.authHash);
      sendMessage(localXmlElement);
   }

   private void startPlaying()
   {
      // Pending tasks are flushed first, so they run before the play session is attached.
      flushPending();
      PlaySession localPlaySession = getPlayingSession();
      // The play session is attached only when this session is ready and a play session that has
      // not started is set; every other case falls into this branch.
      if ((!isReady()) || (localPlaySession == null) || (localPlaySession.isStarted()))
      {
         // When ready and seekAllowed, playback waiting still starts even with no play session to
         // start. In both inner branches, playCallback runs if it is set.
         if ((isReady()) && (this.seekAllowed) && (!this.playback.isStarted()))
         {
            awaitPlayback();
            if (this.playCallback != null)
               this.playCallback.run();
         }
         else
         {
            String str2 = "toPlay==null: " + (localPlaySession == null);
            String str1 = "pull.isRunning():" + isOpen() + ", isOpen:" + this.pullHandler.isClosed() + ", waitingForAuthOld:" + this.waitingForAuth;
            if (localPlaySession != null)
            {
               str2 = str2 + ", playing.isStarted(): " + localPlaySession.isStarted();
            }
            logMessage("No need to play since: " + str1 + ", " + str2, 15);
            if (this.playCallback != null)
               this.playCallback.run();
         }
      }
      else
      {
         // The play session is given this session and made a child of it, and playback waiting
         // starts unless it has already started.
         localPlaySession.attachPullSession(this);
         addChild(localPlaySession);
         if (!this.playback.isStarted())
            awaitPlayback();
      }
   }

   /**
    * Without a play session, a status with code 0 is reported at once; otherwise the play session
    * builds the report for this session's url.
    */
   protected void createSubSession(boolean paramBoolean, SessionStatus paramSessionStatus, ProbeReplyListener paramProbeReplyListener)
   {
      PlaySession localPlaySession = getPlayingSession();
      if (localPlaySession == null)
      {
         SessionStatus localSessionStatus = new SessionStatus(getName(), "pulling");
         localSessionStatus.setStatus("Not started. ", 0, "Main session is open, but no play-session has not been set up. ", true);

         paramProbeReplyListener.onReply(localSessionStatus);
      }
      else
      {
         localPlaySession.reportStatus(paramBoolean, this.url, paramSessionStatus, paramProbeReplyListener);
      }
   }

   protected void handleCommand(XmlElement paramXmlElement)
   {
      String str1 = paramXmlElement.getAttribute("cmd", "");
      if (str1.equals("reqplayertype"))
      {
         sendPlayerTypes();
      }
      else if (str1.equals("selplayertype"))
      {
         // The player id must match one given to the constructor; an unknown or missing id ends
         // the session with a protocol error that lists the known players.
         String str2 = paramXmlElement.getAttribute("player", null);
         PlayerInfo localPlayerInfo = (PlayerInfo)this.players.get(str2);
         if (localPlayerInfo == null)
        {
            shutdownWithReason(ProblemFactory.protocolMessageError("Cmd selplayertype reported player value " + str2 + ". We know only " + CharsetCodec.formatArray(this.players.toArray())));
            return;
         }boolean bool1 = paramXmlElement.getAttribute("nativeseek", "false").equalsIgnoreCase("true");
         boolean bool2 = paramXmlElement.getAttribute("osaseek", "false").equalsIgnoreCase("true");
         boolean bool3 = paramXmlElement.getAttribute("cuepoints", "false").equalsIgnoreCase("true");

         this.playback.setPlayerInfo(localPlayerInfo, bool1, bool2, bool3);
      }
      else
      {
         if (str1.equals("reqvalidateplayer"))
         {
            String str3 = paramXmlElement.getAttribute("tid", null);
            String str4 = paramXmlElement.getAttribute("nonce", null);

            // Both tid and nonce are required; without either one the session ends and no reply is
            // sent.
            if ((str3 == null) || (str4 == null))
           {
               shutdownWithReason(ProblemFactory.protocolMessageError("Cmd reqvalidateplayer is missing required attribute. tid: " + str3 + ", nonce:" + str4));

               return;
            }

            XmlElement localXmlElement = new XmlElement("e").setAttribute("cmd", "dovalidateplayer");

            localXmlElement.setAttribute("tid", str3);
            // The reply names the sink's method and carries the value the sink derives from the
            // nonce, under the request's tid.
            localXmlElement.setAttribute("method", this.sink.getName());
            localXmlElement.setAttribute("value", this.sink.getValue(str4));
            sendMessage(localXmlElement);
         }

         // Every command other than reqplayertype and selplayertype is also passed to the
         // listener, including reqvalidateplayer after its reply.
         this.sink.handleEvent(str1, paramXmlElement);
      }
   }

   /**
    * Stores the session and tries to start it at once. If this session is not ready yet, the
    * attempt is only logged, and a later startPlaying call has to retry.
    */
   public void setPlayingSession(PlaySession paramPlaySession)
   {
      this.playingSession = paramPlaySession;
      startPlaying();
   }

   protected void onStart()
   {
      logMessage(toString() + "Starting pull session", 15);
      // The status check task is queued before start, so it is in place when the PullSession
      // starts.
      this.pullHandler.offer(new StatusCheckTask(this));
      this.pullHandler.start();
   }

   static void flushPlayerTypes(PullStreamSession paramPullStreamSession)
   {
      paramPullStreamSession.sendPlayerTypes();
   }

   protected PlaySession getPlayingSession()
   {
      return this.playingSession;
   }

   /**
    * A child whose isValid is true, or which is not closed, is left alone; only closed, invalid
    * children pass their payload up.
    */
   private void handleChildResult(ManagedOperation paramManagedOperation)
   {
      // A child that finished without success passes its problem or result up.
      if (paramManagedOperation.isValid())
         return;
      if (!paramManagedOperation.isClosed())
        return;

      // A InternalProblem result fails this session; any other result completes it with that result.
      if ((paramManagedOperation.getPayload() instanceof InternalProblem))
      {
         shutdownWithReason((InternalProblem)paramManagedOperation.getPayload());
      }
      else doShutdown(40029, paramManagedOperation.getPayload());
   }

   /**
    * Gives the listener the duration first, then the new url with its second value and the
    * callback.
    */
   protected void forwardStreamInfo(String paramString, long paramLong1, long paramLong2, StreamStartStopListener paramStreamInfoCallback)
   {
      this.sink.gotDuration(paramLong1);
      this.sink.gotNewUrl(paramString, paramLong2, paramStreamInfoCallback);
   }

   private void awaitPlayback()
   {
      // Runs the playback session through launchSimple with a NotifyStatusTask.
      launchSimple(this.playback, new NotifyStatusTask(this));
   }

   public boolean isReady()
   {
      return (isOpen()) && (this.pullHandler.isValid()) && (!this.waitingForAuth);
   }

   static void startPlayingFor(PullStreamSession paramPullStreamSession)
   {
      paramPullStreamSession.startPlaying();
   }

   static void sendAuthOptionsFor(PullStreamSession paramPullStreamSession)
   {
      paramPullStreamSession.sendAuthOptions();
   }

   public PullStreamSession(TaskContext paramTaskContext, XmlSession paramXmlSession, StreamEventListener paramStreamEventListener, String paramString1, String paramString2, PlayerInfo[] paramArrayOfPlayerInfo, String paramString3, ObjectMap paramObjectMap, ObjectHashMap paramObjectHashMap, String paramString4)
   {
      super(paramString1, paramTaskContext, paramXmlSession, paramString4, "PullSession " + paramXmlSession.toString());

      this.sink = paramStreamEventListener;

      this.baseUrl = buildUrl(paramString1, null);
      this.pullHandler = new PullSession(this, this.baseUrl, paramString2, paramString3);
      this.pullHandler.addLinkOptions(paramObjectMap);
      this.pullHandler.addExtraOptions(paramObjectHashMap);

      addChild(this.pullHandler);
      this.playback = new ListenInfoSession(this, paramStreamEventListener, paramStreamEventListener, paramStreamEventListener);

      for (int i = 0; i < paramArrayOfPlayerInfo.length; i++)
      {
         PlayerInfo localPlayerInfo = paramArrayOfPlayerInfo[i];
         this.players.put(localPlayerInfo.playerId, localPlayerInfo);
      }
   }

   public String toString()
   {
      return "PullSes(" + this.baseUrl + ") ";
   }

   /**
    * Increments before returning, so the first call returns 1 and the next returns 2.
    */
   protected int nextSequence()
   {
      this.sequence += 1;
      return this.sequence;
   }

   /**
    * Compares by identity, not by equals.
    */
   protected boolean isPlaying(PlaySession paramPlaySession)
   {
      return this.playingSession == paramPlaySession;
   }

   static void setWaitingForAuth(PullStreamSession paramPullStreamSession, boolean paramBoolean)
   {
      paramPullStreamSession.waitingForAuth = paramBoolean;
   }

   static void checkChildResult(PullStreamSession paramPullStreamSession, ManagedOperation paramManagedOperation)
   {
      paramPullStreamSession.handleChildResult(paramManagedOperation);
   }

   static StreamEventListener getCallbacks(PullStreamSession paramPullStreamSession)
   {
      return paramPullStreamSession.sink;
   }

   public boolean cuePointsAllowed = false;
   public boolean seekAllowed = false;
   private String authInfo;
   private String authHash;
   private PlaySession playingSession;
   private final String baseUrl;
   /**
    * When set, setAuth takes the branch that sends auth and restarts playing before the
    * PullSession is open.
    */
   public StringSink openWaiter = null;
   /**
    * Cleared by setAuth or set through setWaitingForAuth; while it is true, isReady is false.
    */
   private boolean waitingForAuth = false;
   public boolean restartPending = false;
   public Runnable playCallback = null;
   /**
    * Players keyed by playerId; the constructor fills it, and selplayertype and sendPlayerTypes
    * read it.
    */
   private final ObjectHashMap players = new ObjectHashMap();
   private final StreamEventListener sink;
   /**
    * The last value handed out by nextSequence.
    */
   private int sequence = 0;
   protected final PullSession pullHandler;
   protected final ListenInfoSession playback;
}
