/*
 * Opens a pull session by sending an open request and waiting for the isopen reply, recording when
 * each happened so QosStatistic can report the times. onStart attaches this object as receiver of
 * all session XML, copies extra options into attributes and link options into an extralinkoptions
 * child, then sends. consume closes normally on an isopen with protocol2=true and with a protocol
 * error otherwise; other commands go to the session's status handling. The auth id and reply state
 * are exposed only after closing.
 */
package prirono.session;

import prirono.ManagedOperation;
import prirono.collections.EntryIterator;
import prirono.collections.ObjectHashMap;
import prirono.collections.EntryIterator;
import prirono.collections.ObjectMap;
import prirono.problem.ProblemFactory;
import prirono.xml.XmlElement;
import prirono.xmlsession.PacketConsumer;

public final class PullSession extends ManagedOperation implements PacketConsumer {
	private String authId = null;
	private long openSentTime = -1;
	private long isOpenTime = -1;
	private PullStreamSession session;
	private final String variant;
	private final ObjectHashMap extraOptions = new ObjectHashMap();
	private final String unexpandedLink;
	private final XmlElement extraLinkOptions;

	/**
	 * statId, when given, travels as the statid attribute of the extralinkoptions child.
	 */
	public PullSession(PullStreamSession ssess, String unexpandedLink, String variant, String statId) {
		super(ssess.component);
		this.session = ssess;
		this.variant = variant;
		this.unexpandedLink = unexpandedLink;
		this.extraLinkOptions = new XmlElement("extralinkoptions");
		if (statId != null) {
			this.extraLinkOptions.setAttribute("statid", statId);
		}
	}

	@Override
	public void consume(XmlElement xml) {
		if (this.isClosed()) {
			session.logMessage("(open) Got xml, but we are shut down.", 15);
		} else {
			String cmd = xml.getAttribute("cmd", "");
			if (cmd.equals("isopen")) {
				session.logMessage("Pull session got isopen cmd.", 15);
				isOpenTime = System.currentTimeMillis();
				this.authId = xml.getAttribute("authid", null);
				if (xml.getAttribute("protocol2", "false").equalsIgnoreCase("true")) {
					shutdownWithCode(40001);
				} else {
					this.shutdownWithReason(ProblemFactory.protocolError("isopen had no protocol2=true attribute"));
				}
			} else {
				// While waiting for isopen, status updates are still handed to the session;
				// anything it doesn't handle is only logged.
				if (!session.handleStatusUpdate(xml)) {
					session.logMessage(this.session + "got cmd " + cmd + " while waiting for isopen", 15);
				}
			}
		}
	}

	@Override
	protected void onStart() {
		session.logMessage("Pull session open message is taking all xml input for the session.", 15);

		offer(this.session.attachReceiver(this, true));

		XmlElement cmd = new XmlElement("e");
		cmd.setAttribute("cmd", "open");
		cmd.setAttribute("type", "pull");
		cmd.setAttribute("protocol2", "true");

		cmd.setAttribute("unexpandedoctolink", this.unexpandedLink);

		cmd.setAttribute("externalplayer", "false");
		if (this.variant != null) {
			cmd.setAttribute("variant", this.variant);
		}
		// Extra options become attributes of the open element itself, so they must be added before
		// onStart to be sent.
		EntryIterator i = this.extraOptions.entryIterator();
		while (i.hasNext()) {
			cmd.setAttribute((String)i.nextKey(), (String)i.currentValue());
		}
		cmd.addChild(this.extraLinkOptions);
		this.openSentTime = System.currentTimeMillis();
		session.sendRequest(cmd);
	}

	public long getIsOpenTime() {
		return this.isOpenTime;
	}

	public void addLinkOptions(ObjectMap linkOptions) {
		if (linkOptions != null) {
			EntryIterator i = linkOptions.entryIterator();
			while (i.hasNext()) {
				String k = (String)i.nextKey();
				String v = (String)i.currentValue();
				this.extraLinkOptions.setAttribute(k, v);
			}
		}
	}

	public void addExtraOptions(ObjectHashMap extraOptions2) {
		if (extraOptions2 != null) {
			this.extraOptions.addAll(extraOptions2);
		}
	}

	/**
	 * Null while the operation is still open.
	 */
	public String getAuthId() {
		return this.isClosed() ? this.authId : null;
	}

	public long getOpenSentTime() {
		return openSentTime;
	}

	/**
	 * True once the operation is closed with an authid from an isopen, which also holds when that
	 * isopen lacked protocol2=true.
	 */
	public boolean hasReply() {
		return this.isClosed() && this.authId != null;
	}
}
