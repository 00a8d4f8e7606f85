/*
 * Shutdown task of a child session. It sends the peer a close packet that carries the session id
 * and the session's problem, marks the session opened and unregisters it if a remote close already
 * arrived.
 */
package prirono.xmlsession;

import prirono.problem.InternalProblem;
import prirono.xml.XmlElement;

public class CloseSessionTask implements Runnable {
	final XmlChildSession session;
	private final String sessionId;
	private final XmlSessionManager manager;
	public void run() {
		final XmlElement close = new XmlElement("e")
				.setAttribute("id", sessionId + "").setAttribute("cmd",
						"close");
		InternalProblem.writeTo(close, InternalProblem.fromContext(session, !manager
				.isClosed()));
		manager.send(close);
		// With opened set, a remote close that arrives later does the unregistering, so whichever
		// of the two runs second removes the id.
		XmlChildSession.setOpened(session, true);
		if (XmlChildSession.isClosed(session))
			manager.unregister(sessionId);
	}

	CloseSessionTask(XmlChildSession session, String sessionId,
			XmlSessionManager manager) {
		super();
		this.session = session;
		this.sessionId = sessionId;
		this.manager = manager;
	}
}
