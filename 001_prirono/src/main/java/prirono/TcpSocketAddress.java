/*
 * TCP endpoint built from a socket address plus a reuse-address flag. Equality compares addresses
 * with sameAs. Headers get the address as the ipp attribute, and reuseAddr only when it is set.
 * create starts an outbound connection: it fails at once with code 40027 when no filters are
 * given. Otherwise it runs a delivery task directly or through the buffer pool. createBase
 * resolves the address and opens a listener through the selector.
 */
package prirono;

import prirono.io.AbstractTextAppender;
import prirono.io.OctoBuffer;
import prirono.xml.XmlElement;
import prirono.collections.ObjectHashMap;
import prirono.collections.ObjectMap;

public final class TcpSocketAddress extends Endpoint {

	public final Address address;
	public final boolean reuseAddr;

	public TcpSocketAddress(Address address) {
		this(address, false);
	}

	public TcpSocketAddress(Address address, boolean reuseAddr) {
		super(null);
		if(address==null) Assert.check(false, "prirono.socket3.stream.tcp.SocketAddressTCP.java(SocketAddressTCP.java:59)");
		this.address = address;
		this.reuseAddr = reuseAddr;
	}

	private TcpSocketAddress(TcpSocketAddress base, boolean reuseAddr, ObjectMap options) {
		super(options);
		this.address = base.address;
		this.reuseAddr = reuseAddr;
	}

	@Override
	protected boolean matches(final Object obj) {
		return obj instanceof TcpSocketAddress && address.sameAs(((TcpSocketAddress)obj).address);
	}

	@Override
	public int hashCode() {
		// The hash depends only on the address, not on reuseAddr or options, as matches does.
		return address.hashCode() ^ 0x9fe28a62;
	}

	@Override
	protected XmlElement buildHeaderFrom(ObjectHashMap attributes) {
		return addOptions(new XmlElement("tcp", attributes));
	}

	private XmlElement addOptions(XmlElement result) {
		result.setAttribute("ipp", address.toString());
		if(reuseAddr) result.setAttribute("reuseAddr", "true");
		return result;
	}

	@Override
	public void fillHeader(AbstractAddress conn, XmlElement result) {
		// Compatible connections get this endpoint's own attributes plus its inheritable options;
		// others use the base behaviour.
		if(conn.isCompatibleWith(this)) {
			addOptions(result);
			copyInheritable(result.getAttributeMap());
		} else {
			super.fillHeader(conn, result);
		}
	}

	@Override
	public ConnectingStream create(ConnectContext ctx, ConnectionOption filters, OctoBuffer header) {
		if(ctx.system.settings.logEnabled) EngineLog.logInfo("Connect: "+this+" with "+filters, 0xf, "socksys");
		return filters == null? ConnectingStream.createById(ctx, this, 40027) : connectTo(ctx, this, filters, header);
	}

	@Override
	public Source createBase(ConnectContext ctx) {
		if(ctx.system.settings.logEnabled) EngineLog.logInfo("Listen: "+this, 0xf, "socksys");
		final Address resolved = ctx.system.settings.socketFactory.resolve(address);
		// A new instance is made only when resolution returned a different object, and reuseAddr
		// carries over.
		final TcpSocketAddress target = resolved != address? new TcpSocketAddress(resolved, reuseAddr) : this;
		return FilterHelper.applyFilter(this, ctx.system.selector.listen(ctx, target));
	}

	@Override
	public AbstractAddress getParent() {
		return null;
	}

	private static ConnectingStream connectTo(final ConnectContext context, final TcpSocketAddress socketAddress, final ConnectionOption optionFilters, final OctoBuffer optionHeader) {
		final ConnectingStream connectionResult = new ConnectingStream(context, socketAddress, optionHeader);
		// Any bit above the low 16 puts the port out of range, such as 70000 or a negative value,
		// and fails with 40003.
		if((socketAddress.address.getPort() & ~0xffff) != 0) {
			EngineLog.logInfo("Cannot connect to "+socketAddress+": bad port number", 0xf, "socksys");
			connectionResult.failWithCode(40003);
		} else {
			final Runnable connector = new DeliveryTask(context, connectionResult, optionFilters, socketAddress);
			// Without a buffer pool the connect runs on the calling thread before connectTo
			// returns.
			if(context.system.bufferPool == null) connector.run();
			else context.system.bufferPool.submit(connectionResult, connector);
		}
		return connectionResult;
	}

	@Override
	public Address getAddressType() {return address;}
	@Override
	public int getUnderlyingMethods() {
		return 2;
	}
	@Override
	public Endpoint derive(ConnectionFilter filter) {
		TcpSocketAddress result = this;
		final ObjectMap opts = filter.filterProperties(this);
		// The secondary rule drops reuseAddr; otherwise a copy is made only when filtering changed
		// the option map, and this instance is returned as is.
		if(filter == ConnectionFilter.SECONDARY_RULE && reuseAddr) {
			result = new TcpSocketAddress(this, false, opts);
		} else if(opts != properties) {
			result = new TcpSocketAddress(this, reuseAddr, opts);
		}
		return result;
	}

	@Override
	public boolean isUnbound() {
		// Port 0 means the address has no fixed port yet.
		return address.getPort() == 0;
	}

	@Override
	public AbstractTextAppender appendTo(AbstractTextAppender result) {
		return result.appendString("TCP:").appendObject(address);
	}
}
