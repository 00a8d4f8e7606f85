/*
 * Asks the server for time information and waits for the matching reply. onStart needs setPid to
 * have been called first; it then sends a probetime packet that carries this probe's tid.
 * handleTimeInfo accepts only a timeinfo packet with the same tid, marks it handled, ends the
 * probe and passes the parsed result to the listener.
 */
package prirono.session;

import prirono.ManagedOperation;
import prirono.io.AttributeParser;
import prirono.xml.XmlElement;
import prirono.xml.XmlNode;
import prirono.osa2.listeners.TimeInfoListener;
import prirono.problem.ProblemFactory;

public final class ProbeTimeSession extends ManagedOperation
{
	private PlaySession owner;

	private String pid = null;

	/**
	 * A VOD child selects on-demand info built from that child; without one, the packet is read as
	 * live info. A missing wallclock gives -1.
	 */
	protected static TimeInfo parseTimeInfo(XmlElement paramXmlElement) {
		long l = AttributeParser.getLongLenient(paramXmlElement, "wallclock", -1L);
		XmlNode localXmlNode = paramXmlElement.findChild("VOD", null);
		if (localXmlNode == null)
			return new TimeInfoLive(l, paramXmlElement);
		return new TimeInfoOnDemand(l, localXmlNode);
	}

	protected void onStart()
	{
		if (this.pid == null)
		{
			shutdownWithReason(ProblemFactory.interruptedError("Pid of probetime must be set before calling start."));
			return;
		}

		XmlElement localXmlElement = new XmlElement("e");
		localXmlElement.setAttribute("cmd", "probetime");
		localXmlElement.setAttribute("tid", this.tid);
		// Without logging, the request asks the server to turn off both logsua and logpm.
		if (!logging)
		{
			localXmlElement.setAttribute("logsua", "false");
			localXmlElement.setAttribute("logpm", "false");
		}

		owner.sendMessage(localXmlElement);
	}

	public boolean handleTimeInfo(XmlElement paramXmlElement)
	{
		boolean gotcha = false;
		// Nothing is taken once the probe is closed, so only the first matching reply counts.
		if ((!isClosed()) && (paramXmlElement.getAttribute("cmd", "").equals("timeinfo")) && (paramXmlElement.getAttribute("tid", "").equals(this.tid)))
		{
			paramXmlElement.setAttribute("hasBeenHandled", "true");

			TimeInfo localTimeInfo = parseTimeInfo(paramXmlElement);
			this.owner.log("timeinfo: Got " + localTimeInfo, 15);
			// The probe ends before the listener is called, so a listener that checks this probe
			// finds it closed.
			shutdownWithCode(40001);
			this.timeInfoListener.gotTimeInfo(localTimeInfo);

			gotcha = true;
		}

		return gotcha;
	}

	public ProbeTimeSession(PlaySession paramPlaySession, String paramString, TimeInfoListener paramTimeInfoListener)
	{
		super(paramPlaySession.component);
		this.owner = paramPlaySession;
		this.tid = paramString;
		this.timeInfoListener = paramTimeInfoListener;
	}

	protected void setPid(String paramString)
	{
		this.pid = paramString;
	}

	public boolean logging = false;

	private String tid;
	private TimeInfoListener timeInfoListener;
}
