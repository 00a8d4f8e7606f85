/*
 * Socket-system settings read from an XML scope, with each attribute falling back to the service
 * group's defaults. The parsing constructor validates the source address and parses the
 * comma-separated preferred UDP ports. It also gathers every attribute prefixed "srcaddr." into
 * srcAddrOptions with the prefix removed. A private constructor builds fixed defaults (loopback
 * source, port 8247, a new resolver), which the copy constructor reuses.
 */
package prirono;

import prirono.xml.XmlAttributed;
import prirono.collections.ObjectHashMap;

public final class SocksConfig {
	public boolean logEnabled = false;
	public boolean logBadClients = true;
	public final boolean sendDatagramsInOtherThread;
	/** Default {@code {8247}} */
	public final int[] preferredUdpPorts;
	final IpAddress srcAddr;
	public final Object extra;
	public final AddressResolver socketFactory;
	public final ObjectHashMap srcAddrOptions = new ObjectHashMap();

	SocksConfig(prirono.xml.XmlNode scope, boolean useProxy) throws prirono.io.CodecException {
		logEnabled = prirono.io.AttributeParser.getBoolean(scope, "socksys.log", ServiceGroup.getDefaultSettings().logEnabled);
		logBadClients = prirono.io.AttributeParser.getBoolean(scope, "socksys.logBadClients", ServiceGroup.getDefaultSettings().logBadClients);
		sendDatagramsInOtherThread = prirono.io.AttributeParser.getBoolean(scope, "socksys.sendDatagramsInOtherThread", ServiceGroup.getDefaultSettings().sendDatagramsInOtherThread);
		srcAddr = prirono.io.AttributeParser.getCrOrDefault((XmlAttributed)scope, "srcaddr", (IpAddress)null);
		// Without a proxy, srcaddr is required and must not be a loopback address.
		if(!useProxy) {
			if(srcAddr == null) {
				throw new prirono.io.CodecException(scope, "srcaddr attribute must be present when we're not using proxies");
			} else if(srcAddr.isLoopback()) {
				throw new prirono.io.CodecException(scope, "srcaddr", "srcaddr is not allowed to belong to localhost. If UDP is not needed use 255.255.255.255 instead.");
			}
		}
		// An empty or absent attribute gives no parts, so the defaults' own ports array is used as
		// is.
		final String[] preferredPorts = prirono.io.CharsetCodec.split(scope.getAttribute("PreferredUdpPorts", ""), ',', false);
		if(preferredPorts.length == 0) preferredUdpPorts = ServiceGroup.getDefaultSettings().preferredUdpPorts;
		else {
			preferredUdpPorts = new int[preferredPorts.length];
			try {
				for(int i = 0; i < preferredPorts.length; i++)
					preferredUdpPorts[i] = prirono.io.AttributeParser.parseInt(preferredPorts[i]);
			} catch(prirono.io.CodecException e) {
				// Rethrown with the scope and attribute name so the error points at the offending
				// element.
				throw new prirono.io.CodecException(scope, "PreferredUdpPorts", e.getMessage());
			}
		}
		extra = null;
		socketFactory = ServiceGroup.getDefaultSettings().socketFactory;
		reserved = ServiceGroup.getDefaultSettings().reserved;
		for(prirono.collections.EntryIterator i = scope.getAttributeIndex(); i.hasNext();) {
			final String key = (String)i.nextKey();
			if(key.startsWith("srcaddr.")) {
				// For example, key srcaddr.x is stored under the interned name x with its parsed
				// value.
				srcAddrOptions.put(key.substring("srcaddr.".length()).intern(), prirono.io.AttributeParser.getCr(scope, key));
			}
		}
	}

	private SocksConfig() {
		sendDatagramsInOtherThread = false;
		preferredUdpPorts = new int[]{8247};
		srcAddr = IpAddress.LOOPBACK_IPV4;
		extra = null;
		socketFactory = new AddressResolver();
		reserved = null;
	}

	/**
	 * Takes nothing from other; the result holds the private constructor's fixed defaults.
	 */
	SocksConfig(SocksConfig other) {
		this();
	}

	private final EmptyHolder reserved;
}
