/*
 * Outgoing path of a child session. Each packet gets the session id stamped on it and goes out
 * through the manager. A close command from the session's own code does not go out; it shuts the
 * session down as a local interruption.
 */
package prirono.xmlsession;

import prirono.problem.ProblemFactory;
import prirono.xml.XmlElement;

public class SessionPacketConsumer implements PacketConsumer {
	final XmlChildSession session;
	
	public void consume(XmlElement arg) {
		if ("close".equals(arg
				.getAttribute("cmd", null))) {
			XmlChildSession
					.checkOp(
							session,
							ProblemFactory
									.localInterrupted("User should not send a close node"));
		} else {
			arg.setAttribute("id", "" + XmlChildSession.getSessionId(session));
			XmlChildSession.getManager(session).send(arg);
		}
	}

	SessionPacketConsumer(XmlChildSession session) {
		super();
		this.session = session;
	}
}
