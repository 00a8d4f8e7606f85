/*
 * Base for stream sessions that own an XmlSession connection. The constructor makes this session
 * the connection's consumer, so each incoming packet reaches consume. consume offers the packet to
 * attached receivers, then to handleStatusUpdate, then to the subclass's handleCommand. Outgoing
 * packets go through sendRequest, which first merges the queue map's attributes, or through
 * sendMessage, which sends them as they are. Subclasses supply isReady, handleCommand and
 * createSubSession. flushPending runs deferred tasks once isReady holds and records the start time
 * on the first ready call.
 */
package prirono.session;

import prirono.IntListener;
import prirono.EngineLog;
import prirono.ManagedOperation;
import prirono.TaskContext;
import prirono.io.AttributeParser;
import prirono.io.CodecException;
import prirono.xml.XmlElement;
import prirono.collections.KeyIterator;
import prirono.collections.ObjectHashMap;
import prirono.collections.ObjectMap;
import prirono.collections.ObjectSet;
import prirono.collections.RingList;
import prirono.xmlsession.PacketConsumer;
import prirono.xmlsession.XmlSession;
import prirono.problem.ProblemFactory;

public abstract class BaseStreamSession extends ManagedOperation implements PacketConsumer
{
   /**
    * Does nothing until isReady is true. The first call that gets past that check records the
    * component timestamp as the start time, and later calls keep it.
    */
   protected final void flushPending()
   {
      if (!isReady())
         return;

      if (this.startTime == -1L)
         this.startTime = this.component.getTimestamp();

      if ((this.pendingTasks == null) || (this.pendingTasks.isEmpty()))
         return;

      // The field is cleared before the tasks run, so a list is run at most once, even if
      // flushPending is called again from inside a task.
      RingList localRingList = this.pendingTasks;
      this.pendingTasks = null;
      for (int i = 0; i < localRingList.size(); i++)
         ((Runnable)localRingList.getAt(i)).run();
   }

   /**
    * With true, the consumer replaces this session as the connection's consumer and so gets all
    * input. With false, it joins the listener set that consume asks first. The returned
    * ReceiverStopTask is built from the same flag and consumer; PushStartHandler queues it with
    * offer.
    */
   protected final Runnable attachReceiver(PacketConsumer paramPacketConsumer, boolean paramBoolean)
   {
      if (paramBoolean)
      {
         logMessage(this.logPrefix + "XmlReceiver is taking all input.", 15);

         this.connection.setConsumer(paramPacketConsumer);
      }
      else
      {
         this.listeners.add(paramPacketConsumer);
      }
      return new ReceiverStopTask(this, paramBoolean, paramPacketConsumer);
   }

   public final String getName()
   {
      return this.connection.toString();
   }

   protected abstract void createSubSession(boolean paramBoolean, SessionStatus paramSessionStatus, ProbeReplyListener paramProbeReplyListener);

   protected abstract void handleCommand(XmlElement paramXmlElement);

   /**
    * Adds the queue map's entries as attributes before sending; sendMessage skips this step.
    */
   protected final void sendRequest(XmlElement paramXmlElement)
   {
      paramXmlElement.addAttributes(getUrlParams());

      this.connection.consume(paramXmlElement);
   }

   private ObjectMap getUrlParams()
   {
      return this.queue;
   }

   protected final void sendMessage(XmlElement paramXmlElement)
   {
      this.connection.consume(paramXmlElement);
   }

   public abstract boolean isReady();

   /**
    * Fails the whole session with a protocol message error that carries the text.
    */
   protected final void reportError(String paramString)
   {
      shutdownWithReason(ProblemFactory.protocolMessageError(paramString));
   }

   public String toString()
   {
      return this.connection.toString();
   }

   public final void consume(XmlElement paramXmlElement)
   {
      // Offer the packet to the attached receivers until one marks it handled.
      Object[] arrayOfObject = this.listeners.toArray();
      for (int i = 0; i < arrayOfObject.length; i++)
      {
         PacketConsumer localPacketConsumer = (PacketConsumer)arrayOfObject[i];
         localPacketConsumer.consume(paramXmlElement);
         // The flag is read after each receiver runs. A receiver such as
         // ProbeTimeSession.handleTimeInfo sets hasBeenHandled to true, in any case, which stops
         // both the remaining receivers and the session's own handling.
         if (paramXmlElement.getAttribute("hasBeenHandled", "").equalsIgnoreCase("true"))
            return;
      }
      // Status updates are taken here for every subclass, so handleCommand never sees a
      // statusupdate packet that got this far.
      if (!handleStatusUpdate(paramXmlElement))
         handleCommand(paramXmlElement);
   }

   /**
    * With no tag, the prefix is passed as the tag. With a tag but no prefix, the text is logged
    * bare. With both, the prefix is put in front of the text.
    */
   protected final void logMessage(String paramString, int paramInt)
   {
      if (this.logTag == null)
         EngineLog.logInfo(paramString, 15, this.logPrefix);
      else if (this.logPrefix == null)
         EngineLog.logInfo(paramString, 15, this.logTag);
      else
         EngineLog.logInfo(this.logPrefix + ": " + paramString, 15, this.logTag);
   }

   /**
    * Returns true for any packet whose cmd is statusupdate, whether or not a listener is set, so
    * the caller treats the packet as consumed. The permille attribute is required and parsed as an
    * int; a missing or bad value ends the session through reportError instead of reaching the
    * listener.
    */
   protected final boolean handleStatusUpdate(XmlElement paramXmlElement)
   {
      boolean bool1 = false;
      if (paramXmlElement.getAttribute("cmd", "").equals("statusupdate"))
      {
         bool1 = true;
         if (this.statusListener != null)
         {
            try
            {
               int j = AttributeParser.parseInt(paramXmlElement.getRequiredAttribute("permille"));

               this.statusListener.accept(j);
            }
            catch (CodecException localCodecException)
            {
               reportError("Could not get permille from statusupdate: " + paramXmlElement.toXmlText());
            }
         }
      }
      return bool1;
   }

   public final long getStartTime()
   {
      return this.startTime;
   }

   /**
    * Builds a ProbeSession under this session and queues a CompletionTask that carries the
    * listener and the label. The probe is not started here, so the caller must call start, as
    * PushSession.createSubSession does.
    */
   protected final ProbeSession startProbe(boolean paramBoolean, SessionStatus paramSessionStatus, String paramString, ProbeReplyListener paramProbeReplyListener)
   {
      ProbeSession localProbeSession = new ProbeSession(this, paramSessionStatus, paramString);
      localProbeSession.logEnabled = paramBoolean;

      addChild(localProbeSession);
      localProbeSession.offer(new CompletionTask(this, localProbeSession, paramProbeReplyListener, paramString));

      return localProbeSession;
   }

   protected final String buildUrl(String paramString, ObjectMap paramObjectMap)
   {
      String str2 = "prirono://";
      if (paramString.toLowerCase().startsWith("prirono://"))
         str2 = "";

      if ((paramObjectMap == null) || (paramObjectMap.isEmpty()))
         return str2 + paramString;

      String str1 = null;
      if (paramString.indexOf("?") != -1)
      {
         if (paramString.endsWith("&"))
           str1 = "";
         else
           str1 = "&";
      }
      KeyIterator localKeyIterator = paramObjectMap.entryIterable();
      while (localKeyIterator.hasNext())
      {
         String str3 = (String)localKeyIterator.nextKey();
         String str4 = (String)paramObjectMap.get(str3);
         String str5 = str1 == null ? "?" : str1 + "&";
         str1 = str5 + str3 + "=" + str4;
      }
      if (str1 == null)
         return str2 + paramString;

      return str2 + paramString + str1;
   }

   public BaseStreamSession(String paramString1, TaskContext paramTaskContext, XmlSession paramXmlSession, String paramString2, String paramString3)
   {
      super(paramTaskContext);
      // Strip the prirono:// scheme and any query string.
      int j;
      if (paramString1.toLowerCase().startsWith("prirono://"))
         j = "prirono://".length();
      else
         j = 0;

      int k = paramString1.indexOf("?");
      if ((j == 0) && (k == -1))
        this.url = paramString1;
      else if (k == -1)
        this.url = paramString1.substring(j);
      else
        this.url = paramString1.substring(j, k);

      this.connection = paramXmlSession;
      track(this.connection);
      this.listeners = new ObjectSet();
      // From here on, every packet the connection receives comes to consume, until attachReceiver
      // with true replaces the consumer.
      this.connection.setConsumer(this);

      this.logPrefix = paramString3;
      this.logTag = paramString2;
      // Queues a ShutdownCompleteLogTask on this operation through offer.
      offer(new ShutdownCompleteLogTask(this));
   }

   static XmlSession getConnection(BaseStreamSession paramBaseStreamSession)
   {
      return paramBaseStreamSession.connection;
   }

   static ObjectSet getListeners(BaseStreamSession paramBaseStreamSession)
   {
      return paramBaseStreamSession.listeners;
   }

   /**
    * -1 means no ready flushPending call has happened yet; getStartTime returns -1 until then.
    */
   private long startTime = -1L;

   private final ObjectHashMap queue = new ObjectHashMap();

   private final XmlSession connection;

   private RingList pendingTasks;

   /**
    * Receivers that share input; consume asks each of them before the session's own handling.
    */
   private ObjectSet listeners;
   protected final String logPrefix;
   private final String logTag;
   protected final String url;
   /**
    * Gets the permille value from each statusupdate packet; when null, status updates are taken
    * but dropped.
    */
   public IntListener statusListener;
}
