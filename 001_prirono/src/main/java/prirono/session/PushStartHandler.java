/*
 * Opens a push session on the server. onStart attaches this handler as the receiver of all input
 * from the connection, queues the returned stop task and sends an open request. consume then waits
 * for isopen and ends the handler with code 40001 when it arrives, passing status updates to the
 * session in the meantime.
 */
package prirono.session;

import prirono.ManagedOperation;
import prirono.xml.XmlElement;
import prirono.xmlsession.PacketConsumer;

public final class PushStartHandler extends ManagedOperation implements PacketConsumer
{
   protected void onStart()
   {
      offer(this.session.attachReceiver(this, true));

      XmlElement localXmlElement1 = new XmlElement("e");
      localXmlElement1.setAttribute("cmd", "open");
      localXmlElement1.setAttribute("type", "push");

      localXmlElement1.setAttribute("unexpandedoctolink", this.session.unexpandedLink);
      localXmlElement1.setAttribute("url", this.session.url2);

      XmlElement localXmlElement2 = new XmlElement("ingest");

      // The ingest child is always sent; it gets attributes only when ingestParams has entries.
      if ((this.session.ingestParams != null) && (!this.session.ingestParams.isEmpty()))
         localXmlElement2.addAttributes(this.session.ingestParams);

      localXmlElement1.addChild(localXmlElement2);
      if ((this.session.password != null) && (this.session.password.length() != 0))
         localXmlElement1.setAttribute("ppsw", this.session.password);

      // A set localPut value is sent under both localput and pm.embed.
      if (this.session.localPut != null)
      {
         localXmlElement1.setAttribute("localput", this.session.localPut);
         localXmlElement1.setAttribute("pm.embed", this.session.localPut);
      }

      this.session.sendRequest(localXmlElement1);
   }

   public void consume(XmlElement paramXmlElement)
   {
      // Packets that arrive after the handler has closed are ignored.
      if (isClosed())
         return;

      String str = paramXmlElement.getAttribute("cmd", "");
      if (str.equals("isopen"))
      {
         this.session.logMessage("Push session is open.", 15);
         shutdownWithCode(40001);
      }
      else if (!this.session.handleStatusUpdate(paramXmlElement))
      {
         this.session.logMessage("Got cmd " + str + " while waiting for isopen", 15);
      }
   }

   public PushStartHandler(PushSession paramPushSession)
   {
      super(paramPushSession.component);
      this.session = paramPushSession;
   }

   private PushSession session;
}
