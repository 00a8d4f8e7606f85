/*
 * Session that pushes a stream. The constructor builds the link with its parameters and a
 * PushStartHandler child. onStart queues a CheckStateTask on that handler and starts it; the
 * handler sends the open request and waits for isopen. The session counts as ready once it is open
 * and the handler is still valid. Ingest settings sent by the server are stored, and a pending
 * callback is run if one is set.
 */
package prirono.session;

import prirono.TaskContext;
import prirono.ShutdownReason;
import prirono.ShutdownCoordinator;
import prirono.collections.ObjectMap;
import prirono.xmlsession.PacketConsumer;
import prirono.xmlsession.XmlSession;
import prirono.xml.XmlElement;
import prirono.xml.XmlNode;

public final class PushSession extends BaseStreamSession implements PacketConsumer
{
   static PushStartHandler getPushHandler(PushSession paramPushSession)
   {
      return paramPushSession.pushHandler;
   }

   public PushSession(TaskContext paramTaskContext, XmlSession paramXmlSession, String paramString1, ObjectMap paramObjectMap, String paramString2, String paramString3, ObjectMap paramObjectMap1, String paramString4)
   {
      super(paramString1, paramTaskContext, paramXmlSession, paramString4, "Push session " + paramXmlSession.toString());

      this.unexpandedLink = buildUrl(paramString1, paramObjectMap);
      this.password = paramString2;
      this.url2 = paramString3;
      this.ingestParams = paramObjectMap1;
      this.localPut = null;
      this.pushHandler = new PushStartHandler(this);
      addChild(this.pushHandler);
   }

   /**
    * Starts a probe labelled pushing. If localPut2 exists and is busy, beforeShutdown is called on
    * it before the probe starts.
    */
   protected void createSubSession(boolean paramBoolean, SessionStatus paramSessionStatus, ProbeReplyListener paramProbeReplyListener)
   {
      ProbeSession localProbeSession = startProbe(paramBoolean, paramSessionStatus, "pushing", paramProbeReplyListener);
      if ((this.localPut2 != null) && (this.localPut2.isBusy()))
         this.localPut2.beforeShutdown();

      localProbeSession.start();
   }

   public boolean isReady()
   {
      return (isOpen()) && (this.pushHandler.isValid());
   }

   protected void handleCommand(XmlElement paramXmlElement)
   {
      String str1 = paramXmlElement.getAttribute("cmd", "");
      // Only ingest commands are handled, and only when they carry an ingest child; other commands
      // are ignored.
      if (str1.equals("ingest"))
      {
         XmlNode localXmlNode = paramXmlElement.findChild("ingest", null);
         if (localXmlNode != null)
           setIngestParams(localXmlNode.getAttributes());
      }
   }

   private void setIngestParams(ObjectMap paramObjectMap)
   {
      this.ingestParamsHolder = paramObjectMap;
      // The callback runs each time new ingest parameters arrive, if one is set.
      if (this.pendingIngestCallback != null)
         this.pendingIngestCallback.run();
   }

   public String toString()
   {
      return "PushSes(" + this.unexpandedLink + ") ";
   }

   protected void onStart()
   {
      logMessage("Starting push session", 15);
      this.pushHandler.offer(new CheckStateTask(this));
      this.pushHandler.start();
   }

   /**
    * Accessors that let other classes in the package end this session, either with a code and
    * payload or with a reason.
    */
   static boolean completeWith(PushSession paramPushSession, int paramInt, Object paramObject)
   {
      return paramPushSession.doShutdown(paramInt, paramObject);
   }

   static boolean stopWith(PushSession paramPushSession, ShutdownReason paramShutdownReason)
   {
      return paramPushSession.shutdownWithReason(paramShutdownReason);
   }

   public final String password;
   public final String unexpandedLink;
   public final String url2;
   private ShutdownCoordinator localPut2;
   public String localPut;
   public final ObjectMap ingestParams;
   private ObjectMap ingestParamsHolder = null; 
   private Runnable pendingIngestCallback = null;
   private final PushStartHandler pushHandler;
}
