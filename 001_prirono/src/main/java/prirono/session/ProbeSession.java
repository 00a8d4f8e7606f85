/*
 * Sends one probestatus request over a stream session and waits for the status reply, which
 * processStatus turns into a SessionStatus. Only a handled reply closes the probe. getProbeResult
 * returns null while the probe is open; afterwards it returns either the parsed status or a
 * fallback saying that no reply came. logEnabled must be set before start, because onStart reads
 * it when building the request.
 */
package prirono.session;

import prirono.ManagedOperation;
import prirono.io.CodecException;
import prirono.xml.XmlElement;
import prirono.xml.XmlNode;
import prirono.xmlsession.PacketConsumer;
import prirono.xmlsession.StreamStatus;

public final class ProbeSession extends ManagedOperation implements PacketConsumer {
	private final String description;
	public boolean logEnabled = true;
	private SessionStatus probeResult = null;
	private BaseStreamSession session;
	private final SessionStatus previousProbe;

	/**
	 * Returns true when the message was a status reply for a PushSession and has been written into
	 * status, including the parse-error case. Other commands or session types return false and
	 * leave status untouched.
	 */
	public static boolean processStatus(BaseStreamSession session, XmlNode xml, SessionStatus status, SessionStatus previousStatus) {
		boolean ok;
		if (!xml.getAttribute("cmd", "").equals("status")) {
			ok = false;
		} else {
			if (session instanceof PushSession) {
				status.setStatus(null, 4, null, false);
				boolean hasStatuses = StreamStatus.hasStatuses(xml);
				if (hasStatuses) {
					try {
						StreamStatus streamStatus = new StreamStatus(xml);
						status.addProblem(streamStatus);
					} catch (CodecException ex) {
						status.setStatus("Internal probe parse error occurred. ", 0, ex.toString(), false);
						return true;
					}
				}
				// Base status is MAX_VALUE if the session has no start time. Otherwise it is 2
				// within the first 10000 ms when there is no previous probe, and 0 after that;
				// e.g. a first probe 8000 ms after start gives 2. A missing description forces 0,
				// and all three Ok markers force 4.
				int basicStatus = Integer.MAX_VALUE;
				if (session.getStartTime() != -1) {
					basicStatus = session.component.getTimestamp() - session.getStartTime() <= 10000 && previousStatus == null ? 2 : 0;
				}
				String desc = xml.getAttribute("userdescription", null);
				String debugDesc = null;
				if (desc == null) {
					basicStatus = 0;
					desc = "No description available. ";
					debugDesc = "No userdescription in xml probe reply. ";
				} else {
					if (desc.indexOf("Src:Ok") != -1 && desc.indexOf("Push:Ok") != -1 && desc.indexOf("Backend:Ok") != -1) {
						basicStatus = 4;
					}
				}

				status.updateStatus(basicStatus, desc, debugDesc, !hasStatuses);
				ok = true;
			} else {
				ok = false;
			}
		}
		return ok;
	}

	@Override
	protected void onStart() {
		XmlElement cmd = new XmlElement("e");
		offer(this.session.attachReceiver(this, false));
		cmd.setAttribute("cmd", "probestatus");
		if (!logEnabled) {
			cmd.setAttribute("logsua", "false");
			cmd.setAttribute("logpm", "false");
		}
		this.session.sendMessage(cmd);
	}

	public ProbeSession(BaseStreamSession session, SessionStatus previousProbe, String description) {
		super(session.component);
		this.session = session;
		this.previousProbe = previousProbe;
		this.description = description;
	}

	public SessionStatus getProbeResult() {
		SessionStatus r = null;
		if (isClosed()) {
			if (probeResult == null) {
				probeResult = new SessionStatus(session.getName(), description);
				probeResult.setStatus("No description available. ", 0, "Xml probe shutdown without having gotten a reply. ", true);
			}
			r = probeResult;
		}
		return r;
	}

	@Override
	public void consume(XmlElement xml) {
		if (isClosed()) {
			return;
		}
		SessionStatus status = new SessionStatus(this.session.getName(), this.description);
		if (processStatus(this.session, xml, status, this.previousProbe)) {
			xml.setAttribute("hasBeenHandled", "true");
			probeResult = status;
			shutdownWithCode(40001);
		}
	}
}
