/*
 * Carries many XML sessions over one packet stream and tells them apart by the id attribute. An
 * incoming packet goes to the listener registered for its id. An open packet for an unknown id
 * asks the session factory for a session and registers an XmlChildSession around it; if no session
 * results, it answers with a close packet that carries an unknown type error. createSession
 * registers an XmlConnectSession under a fresh id. Every outgoing packet leaves through send to
 * the single consumer, which must be set first.
 */
package prirono.xmlsession;

import prirono.Assert;
import prirono.EngineLog;
import prirono.ManagedOperation;
import prirono.TaskContext;
import prirono.collections.ObjectHashMap;
import prirono.collections.ObjectMap;
import prirono.io.AttributeParser;
import prirono.io.LongCounter;
import prirono.problem.InternalProblem;
import prirono.problem.ProblemFactory;
import prirono.xml.XmlAttributed;
import prirono.xml.XmlElement;
import prirono.xml.XmlNode;

/**
 * An XmlHandler that handles multiple xml sessions, keyed by their id.
 */

public final class XmlSessionManager extends ManagedOperation implements
		XmlHandler, ExtendedSessionFactory {
	/**
	 * The counter is static, so ids are unique across managers in the process, and the side letter
	 * keeps the ids from the two ends apart, for example m1 and s1.
	 */
	private final static LongCounter idGenerator = new LongCounter(0L);
	private SessionFactory sessionFactory;
	private PacketConsumer consumer;
	private final ObjectHashMap sessions = new ObjectHashMap();
	/** s or m */
	private final String side;

	/**
	 * After removal, packets with this id take the unknown-session branch unless they are a new
	 * open.
	 */
	final void unregister(String id) {
		EngineLog.logInfo(side + " unregisters session " + id, 15, "xmlcon");
		sessions.remove(id);
	}
	/**
	 * Returns true if the packet should be logged.
	 */
	protected boolean shouldLog(boolean send, XmlNode packet) {
		return false;
	}

	
	public final void consume(XmlElement arg) {
		if (shouldLog(false, arg))
			EngineLog.logInfo(side + " received:\n" + arg.toPrettyString(), 15, "xmlcon");
		final String id = AttributeParser.getString((XmlAttributed) arg,
				"id", (String) null);
		// A packet with no id cannot be routed, so the whole manager shuts down, not just one
		// session.
		if (id == null)
			shutdownWithReason(ProblemFactory.streamUnavailableError("no id attribute"));
		else {
			final SessionListener listener = (SessionListener) sessions.get(id);
			if (listener != null)
				listener.onPacket(arg);
			else if ("open".equals(arg.getAttribute("cmd",
					null))) {
				final String type = arg.getAttribute("type", null);
				XmlSession client = null;
				if (type != null && sessionFactory != null){
					final ObjectHashMap options = new ObjectHashMap();
					// The factory gets the open packet in its options map under packetKey.
					options.put(SessionFactory.packetKey, arg);
					client = sessionFactory.createSession(type, options);
				}
				
				// Without a factory or a type attribute, the result is also a close packet with an
				// unknown type error.
				if (client == null) {
					final XmlElement close = new XmlElement("e").setAttribute("id", id).setAttribute("cmd", "close");
					InternalProblem.writeTo(close, ProblemFactory.unknownTypeError(type));
					send(close);
				}
				else
					register(new XmlChildSession(this, id, client, arg), id);
			}
			else
				EngineLog.logInfo("Recieved xml for unknown session " + id + "; ignores it.", 10, "xmlcon");
		}
	}

	public final void setConsumer(PacketConsumer consumer) {
		this.consumer = consumer;
	}

	/**
	 * @param isMaster
	 *            If true then use tagPrefix = m else if false use s.
	 */
	public XmlSessionManager(boolean isMaster, TaskContext context) {
		super(context);
		this.side = isMaster ? "m" : "s";
	}

	public final void send(XmlElement e) {
		if (shouldLog(true, e))
		EngineLog.logInfo(side + " send:\n" + e.toPrettyString(), 15, "xmlcon");
		consumer.consume(e);
	}
	
	public final void setSessionFactory(SessionFactory sessionHandler) {
		this.sessionFactory = sessionHandler;
	}

	public final XmlSession createSession(String type,
			ObjectMap options) {
		// For example, a slave manager whose counter stands at 4 produces the id s5.
		String id = side + idGenerator.incrementAndGet();
		XmlConnectSession result = new XmlConnectSession(this, type, id);
		register(result, id);
		return result;
	}

	public final void startNotify() {
		if (!isClosed())
			Assert.check(false,
					"prirono.client.xml.exchange.XmlSessionFactoryExchangeFromXmlExchange.java(XmlSessionFactoryExchangeFromXmlExchange.java:78)");
		// The listeners are notified by a scheduled task rather than inside this call.
		getContext().scheduleMT(new SessionNotifyTask(this));
	}

	static ObjectHashMap getSessions(XmlSessionManager manager) {
		return manager.sessions;
	}

	private void register(SessionListener client, String id) {
		// The session is added as a child operation and then mapped by its id so that consume can
		// route to it.
		addChild(client);
		sessions.put(id, client);
	}
}
