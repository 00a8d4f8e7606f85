/*
 * An abstract socket factory for a ConnectContext. Subclasses supply createBase, create and
 * derive, and the final helpers build on these. create(c, h) attaches the listener only when it is
 * not null. createFor takes the context from a TaskContext and resolves this endpoint through
 * getClock, with a null buffer.
 */
package prirono;

import prirono.io.OctoBuffer;
import prirono.collections.ObjectMap;

/**
 * Creates sockets for a ConnectContext.
 */
public abstract class Endpoint extends AbstractAddress
{
	
	public abstract Source createBase(final ConnectContext c);
	public abstract ConnectingStream create(final ConnectContext c, final ConnectionOption sp, final OctoBuffer primary);
	public abstract Endpoint derive(final ConnectionFilter factory);

	/** True for an endpoint with no fixed place to bind, such as port 0. */
	public boolean isUnbound()
	{
		return false;
	}
	
   	public final Source create(final ConnectContext c, PacketListener h)
	{
   		final Source result = createBase(c);
   		if (h != null)
   		{
   			result.attach(h);
   		}
   		return result;
	}

	public final ConnectingStream createFor(TaskContext at)
	{
		final ConnectContext c = at.socketContext();
		return create(c,c.getClock().resolve(this),null);
	}

	protected Endpoint(final ObjectMap parameters)
	{
		super(parameters);
	}

	

}
