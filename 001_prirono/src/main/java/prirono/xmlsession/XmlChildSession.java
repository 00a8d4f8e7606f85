/*
 * Wrapper for one session that the remote peer opened. The manager routes incoming packets to
 * onPacket, which passes them to the wrapped XmlSession, and the session's own packets go out
 * through SessionPacketConsumer. A remote close shuts this down with the problem carried in the
 * packet, and a second open shuts it down with an error. The session is unregistered once both the
 * remote close and the local CloseSessionTask have run, in either order.
 */
package prirono.xmlsession;

import prirono.EngineLog;
import prirono.ManagedOperation;
import prirono.ShutdownReason;
import prirono.problem.InternalProblem;
import prirono.problem.ProblemFactory;
import prirono.xml.XmlElement;

final public class XmlChildSession extends ManagedOperation implements SessionListener {
	private boolean closed = false;
	private boolean opened = false;
	private final PacketConsumer packetConsumer = new SessionPacketConsumer(this);
	private XmlSession xmlSession;
	private String sessionId;
	private XmlSessionManager manager;
	
	static String getSessionId(XmlChildSession session) {
		return session.sessionId;
	}
	
	public void onReady() {
		;
	}
	
	public void onPacket(XmlElement packet)
	{
		// Packets that arrive after a remote close are only logged.
		if (closed)
			EngineLog.logInfo("We received a packet from remote after a was closed", 10, "xmlcon");
		else {
			final String command = packet.getAttribute("cmd", null);
			if ("close".equals(command)) {
				final InternalProblem problem = InternalProblem.fromElement(packet, false);
				// A close packet that carries no problem ends the session with
				// ProblemFactory.NONE.
				shutdownWithReason(problem == null ? ProblemFactory.NONE : problem);
				closed = true;
				// When opened is still false, CloseSessionTask has not run yet, and it will
				// unregister the session when it does.
				if (opened)
					manager.unregister(sessionId);
			}
			else if ("open".equals(command))
				shutdownWithReason(ProblemFactory.streamUnavailableError("Remote send a second open packet"));
			else
				xmlSession.consume(packet);
		}
	}
	
	public XmlChildSession(XmlSessionManager manager, String sessionId, XmlSession xmlSession, XmlElement packet){
		super(manager.getContext());
		this.xmlSession = xmlSession;
		xmlSession.setConsumer(packetConsumer);
		this.sessionId = sessionId;
		this.manager = manager;
		track(xmlSession);
		// Registered as a shutdown task, so any shutdown, local or remote, sends the peer a close
		// packet.
		addShutdownTask(new CloseSessionTask(this, sessionId, manager));

		
		// The open packet that created the session goes in as its first packet. The consumer was
		// set earlier so the session can reply straight away.
		this.xmlSession.consume(packet);
	}

	static XmlSessionManager getManager(XmlChildSession session) {
		return session.manager;
	}

	static boolean checkOp(XmlChildSession session, ShutdownReason reason) {
		return session.shutdownWithReason(reason);
	}

	static void setOpened(XmlChildSession session, boolean value) {
		session.opened = value;
	}

	static boolean isClosed(XmlChildSession session) {
		return session.closed;
	}
}
