package prirono;

import prirono.io.OctoBuffer;
import prirono.collections.ObjectHashMap;
import prirono.collections.ObjectMap;

/** A source that behaves exactly as some other source, but it expects an extra
  * short of header data, the prefix, on all streams.
  * When a prefixstream listens, it registers its prefix with the parent.
  * When a prefixed stream is opened for write, the prefix is written ahead of the first data.
  */
public final class PrefixStream extends Endpoint
{

    /** The underlying endpoint.
     */
    public final Endpoint parent;

    /** Extra header written ahead of the data. */
    public final int prefix;

    @Override
    protected prirono.xml.XmlElement buildHeaderFrom(ObjectHashMap java)
    {
        prirono.xml.XmlElement el = new prirono.xml.XmlElement("prefixstream", java);
        // The prefix is stored as a decimal string, for example "5".
        java.put("prefix", Integer.toString(prefix));
        parent.fillHeader(this, el);
        return el;
    }

    PrefixStream(Endpoint tun, int prefix, ObjectMap properties)
    {
        super(properties);
        this.parent = tun;
        this.prefix = prefix;

    }

    /** Appends a readable description of this endpoint: the parent followed by the prefix.
     */
    @Override
    public prirono.io.AbstractTextAppender appendTo(prirono.io.AbstractTextAppender s)
    {
        // Output looks like the parent followed by "[5]", or "[5@]" when the symmetric property is
        // set.
        parent.appendTo(s)
                .appendChar('[').appendInt(prefix);
        if (hasAttribute()) s.appendChar('@');
        return s.appendChar(']');
    }

    /** We just add our extra prefix. */
    @Override
    public ConnectingStream create(ConnectContext callback, ConnectionOption settings,
                                   OctoBuffer optionalFirstData)
    {
        if (callback.system.settings.logEnabled)
            EngineLog
                    .logInfo("Connect: " + this, 0xf, "socksys");

        // An empty buffer is created when none is given, so the prefix is always sent, even with
        // no first data.
        if (optionalFirstData == null) optionalFirstData = new OctoBuffer();
        // The prefix goes ahead of any caller data, so it is the first short the other side reads.
        optionalFirstData.prependShort(prefix);
        ConnectingStream stream = parent
                .create(callback, settings, optionalFirstData);
        stream.setEndpoint(this);
        // Only symmetric endpoints get the extra PrefixedConnectingStream wrapper.
        if (hasAttribute())
        {
            stream = new PrefixedConnectingStream(stream, this);
        }
        return stream;
    }

    /** Registers our prefix with the parent and returns the listening source. */
    @Override
    public Source createBase(ConnectContext ctx)
    {
        if (ctx.system.settings.logEnabled)
            EngineLog.logInfo("Listen: "
                                 + this, 0xf, "socksys");
        // One-element array so that registerPrefixes can write back the prefix it actually used.
        int[] prefixArray = new int[] {prefix};
        SocketReceiver newss = new PrefixedStreamHandler(this, ctx,
                                                         this, prefixArray);
        StreamPrefixDispatcher.registerPrefixes(ctx, parent,
                                                prefixArray, newss);

        // Registration may have put the prefix actually used into prefixArray[0]
        if (prefix == 99999 && !parent.hasUnderlyingSecure())
        {
            // For the value 99999 over a parent without an underlying secure layer, an endpoint
            // carrying the registered prefix is attached to the receiver.
            PrefixStream sub = new PrefixStream(parent,
                                                prefixArray[0], properties);
            newss.setLocalAddress(sub);
        }
        return FilterHelper.applyFilter(this,
                                       newss);
    }

    /** Creates a new prefixed stream, decorator of a given parent
     * @param prefix the prefix, cast to a short unless it is 99999
      */
    public PrefixStream(int prefix, Endpoint parent,
                        boolean initSymmetric)
    {
        // The symmetric flag is kept as a property, which hasAttribute checks.
        super(initSymmetric ?
              new prirono.collections.SingleEntryMap(AddressProperty.SYMMETRIC,
                                                       Boolean.TRUE) :
              null
              );
        this.parent = parent;
        // Other values wrap to 16 bits: 70000 becomes 4464 and 40000 becomes -25536. 99999 is
        // kept, since it lies outside the short range.
        if (prefix != 99999)
        {
            this.prefix = (short)prefix;
        }
        else
        {
            this.prefix = prefix;
        }
    }

    @Override
    public boolean matches(Object obj)
    {
        boolean flag = false;
        if (obj instanceof PrefixStream)
        {
            PrefixStream ps = (PrefixStream)obj;
            // The prefix is compared first, so the parent's equals runs only when the prefixes
            // agree.
            flag = (prefix == ps.prefix);
            if (flag) flag = parent.equals(ps.parent);
        }
        return flag;
    }

    /**
     * The last argument is not used.
     */
    PrefixStream(Endpoint
                 parent1, int p, ObjectMap java, PrefixStream tracer)
    {
        this(parent1, p, java);

    }

    @Override
    public Endpoint derive(ConnectionFilter filter)
    {
        return withContext(filter);
    }

    @Override
    public AbstractAddress getParent()
    {
        return parent;
    }

    /** True if the prefix is the magic value - or if the underlying endpoint reports so.
     */
    @Override
    public boolean hasUnderlyingSecure()
    {
        return prefix == 99999
                || parent.hasUnderlyingSecure();
    }

    /** Returns self, or a new endpoint when the filter changes the parent or the properties.
     */
    public PrefixStream withContext(ConnectionFilter cfg)
    {
        Endpoint parent1 = cfg.applyRule(parent);
        ObjectMap result = cfg.filterProperties(this);
        // These are identity comparisons: a filter that returns the same parent and property map
        // keeps this instance.
        if (parent1 != parent ||
            result != properties) return new PrefixStream(parent1, prefix,
                result);
        return this;
    }

    /** Creates a new prefixed stream, decorator of a given parent
     * @param prefix the prefix, cast to a short unless it is 99999
      */
    public PrefixStream(int prefix, Endpoint parent)
    {
        this(prefix, parent, false);
    }

    @Override
    public int hashCode()
    {
        // Shift binds looser than plus and plus tighter than xor, so this is (parent hash +
        // (prefix << 7)) ^ constant. It uses the same fields as matches.
        return parent.hashCode() + (prefix << 7) ^ 0x33fb5c76;
    }

    public boolean hasAttribute()
    {
        return properties.containsKey(AddressProperty.SYMMETRIC);
    }
}
