/*
 * Shutdown task of a connecting session. It sends a close packet carrying the session id and the
 * session's problem, but only after the open packet was sent; otherwise it sends nothing.
 */
package prirono.xmlsession;

import prirono.problem.InternalProblem;
import prirono.xml.XmlElement;

public class SessionCloseTask implements Runnable {
	final XmlConnectSession session;
	private final String sessionId;
	private final XmlSessionManager manager;

	public void run() {
		// If the session never sent open, the peer gets no close packet.
		if (XmlConnectSession.isOpenSent(session)) {
			final XmlElement close = new XmlElement("e").setAttribute(
					"id", sessionId + "").setAttribute("cmd", "close");
			InternalProblem.writeTo(close, InternalProblem.fromContext(session, true));
			manager.send(close);
		}
	}

	SessionCloseTask(XmlConnectSession session, String sessionId,
			XmlSessionManager manager) {
		super();
		this.session = session;
		this.sessionId = sessionId;
		this.manager = manager;
	}
}
