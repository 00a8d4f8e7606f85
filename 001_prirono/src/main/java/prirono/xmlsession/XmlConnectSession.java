/*
 * Connecting side of a session. Packets the session sends pass through dispatch, which checks
 * command order, stamps the id and sends them through the manager. Packets from the peer arrive
 * through onPacket and go to the consumer. Sending open claims the operation. The result is
 * delivered once the open has been sent and the session then closes, either through a remote close
 * or through onReady after shutdown. The shutdown task sends close only after open was sent, and
 * the cleanup task unregisters the id.
 */
package prirono.xmlsession;

import prirono.Assert;
import prirono.EngineLog;
import prirono.io.CodecException;
import prirono.problem.InternalProblem;
import prirono.problem.ProblemFactory;
import prirono.xml.XmlElement;

/**
 * Client side of an xml session.
 * <br>The open packet must be the first packet sent, and an isopen packet is
 * expected exactly once from the peer.
 */
public final class XmlConnectSession extends AbstractXmlSession implements SessionListener {
	private boolean openSent = false;
	private boolean closed = false;
	private boolean isOpenReceived = false;
	private XmlSessionManager manager;
	private String sessionId;
	private String type;

	public String toString() {
		return sessionId;
	}


	static boolean isOpenSent(XmlConnectSession session) {
		return session.openSent;
	}


	public XmlConnectSession(XmlSessionManager manager, String type,
			String id) {
		super(manager.getContext());
		this.manager = manager;
		this.sessionId = id;
		this.type = type;
		addShutdownTask(new SessionCloseTask(this, id, manager));
		addCleanupTask(new SessionUnregisterTask(this, manager, id));
	}

	protected void dispatch(XmlElement nested) throws CodecException {
		String command = nested.getAttribute("cmd", null);
		if ("close".equals(command))
			throw new CodecException(nested,
					"User should not send close messages");
		else {
			final boolean isOpen = "open".equals(command);
			// A command not starting with status must be open exactly when open has not yet been
			// sent. A first data packet sent before open throws, because false equals false, and a
			// second open throws, because true equals true.
			if (command != null && !command.startsWith("status")
					&& isOpen == openSent )
				throw new CodecException(nested,
						"An open message must be sent as the first message only; we were about to send an unexpected "
								+ command + " message to peer");
			if (isOpen) {
				nested.setAttribute("type", type);
				openSent = true;
				Assert
						.check(
								claim(this),
								"prirono.client.xml.exchange.XmlConnect.java(XmlConnect.java:79)");
			}
			nested.setAttribute("id", sessionId + "");
			manager.send(nested);
		}
	}

	public void onPacket(XmlElement packet) {
		if (closed)
			EngineLog
					.logInfo(
							"We received a packet from remote after a close",
							10, "xmlcon");
		else {
			final String command = packet.getAttribute("cmd", null);
			if ("close".equals(command)) {
				closed = true;
				// The shutdown is skipped when the operation is already closed locally.
				if (!isClosed())
					shutdownWithReason(InternalProblem.fromElement(packet, true));
				if (openSent)
					onResult((Object) this);
			} else {
				if (command != null && !command.startsWith("status")) {
					// The same rule applies to the peer: its first non-status command must be
					// isopen, and no later one may be. Either mismatch shuts the session down and
					// drops the packet.
					if ("isopen".equals(command) == isOpenReceived) {
						shutdownWithReason(ProblemFactory.streamUnavailableError("We expect to receive an isopen message exacly once; we received unexpected message "
								+ command + " from peer"));
						return;
					}
					isOpenReceived = true;
				}
				sendToConsumer(packet);
			}
		}
	}

	public void onReady() {
		if (!isClosed())
			Assert
					.check(false,
							"prirono.client.xml.exchange.XmlConnect.java(XmlConnect.java:89)");
		// Setting closed here keeps a later close packet from delivering the result a second time.
		if (openSent && !closed) {
			closed = true;
			onResult((Object) this);
		}
	}
}
