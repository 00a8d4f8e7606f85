package prirono;

import prirono.collections.KeyIterator;
import prirono.collections.NodeList;
import prirono.collections.ObjectHashMap;
import prirono.collections.RingList;
import prirono.collections.RunnableIterable;
import prirono.io.CodecException;

/**
 * Resolves host names, HostPorts, OctoUrls and addresses to IP addresses.
 * Addresses and IP literals are resolved directly; the remaining names are
 * looked up on a background operation. Completes with 40017 if nothing was
 * resolved, otherwise with 40001.
 */
public final class DnsLookup extends ManagedOperation
{
	private final NodeList pendingNames;
	private final ObjectHashMap resolved = new ObjectHashMap();
	private final ObjectHashMap waiters  = new ObjectHashMap();
	@Override
	protected void onStart()
	{
		if (isClosed())
			return;
		// Names left after the constructor go to a background thread; with none, it completes at
		// once.
		if (pendingNames != null && !pendingNames.isEmpty())
		{
			// resolve the remaining names on a background operation
			BlockingOp t = new DnsLookupOperation(this, component, "DNSlookup");
			addChild(t);
			t.offer(new CompletionRunnable(this));
			t.start();
		}
		else
			finishLookup();
	}
	public IpAddress resolve(String name)
	{
		IpAddress[] addrs = (IpAddress[]) resolved.get(name);
		// Only the first address is returned; null means the name was never resolved.
		return addrs == null ? null : addrs[0];
	}
	private void finishLookup()
	{
		if (resolved.isEmpty())
		{
			// 40017 only when nothing at all resolved; a partial result still completes with
			// 40001.
			shutdownWithCode(40017);
		}
		else
		{
			shutdownWithCode(40001);
		}
	}
	public DnsLookup(TaskContext scheduler, RunnableIterable targets)
	{
		super(scheduler);
		// Routes with no targets leave pendingNames null and complete during construction.
		if (!targets.isEmpty())
		{
			pendingNames = new NodeList();
			KeyIterator it = targets.iterator();
			while (it.hasNext())
			{
				Object key = it.nextKey();
				if (key == null)
				{
					EngineLog.logInfo("Asked to lookup null address", 5, "DNSlookup");
					continue;
				}
				String hostname;
				if (key instanceof HostPort)
				{
					hostname = ((HostPort) key).getHost();
				}
				else if (key instanceof OctoUrl)
				{
					hostname = ((OctoUrl) key).getHost();
				}
				else if (key instanceof Address)
				{
					// Address keys are stored under the key itself, not a host name string.
					resolved.put(key, ((Address) key).getIp());
					continue;
				}
				else if (key instanceof IpAddress)
				{
					// Stored as a single IpAddress, not an array, so resolve() on this key would
					// fail the cast.
					resolved.put(key, (IpAddress) key);
					continue;
				}
				else if (!(key instanceof String))
				{
					EngineLog.logInfo("Unsupported type " + key.getClass().getCanonicalName(), 5, "DNSlookup");
					continue;
				}
				else
					hostname = (String) key;
				if (Dns.isIpLiteral(hostname))
				{
					try
					{
						// A literal that fails to parse falls through and is looked up as a name.
						resolved.put(hostname, new IpAddress[] { new IpAddress(hostname) });
						continue;
					}
					catch (CodecException e)
					{
						// continue as hostname
					}
				}
				pendingNames.add(hostname);
			} // while
			// All targets resolved directly, so it completes now and onStart will just return.
			if (pendingNames.isEmpty())
				finishLookup();
		}
		else
		{
			pendingNames = null;
			finishLookup();
		}
	}
	public DnsLookup(TaskContext scheduler, Object[] targets)
	{
		this(scheduler, new RingList(targets, true));
	}
	static void completeLookup(DnsLookup d)
	{
		d.finishLookup();
	}
	static NodeList pendingOf(DnsLookup t)
	{
		return t.pendingNames;
	}
	static ObjectHashMap resolvedOf(DnsLookup m)
	{
		return m.resolved;
	}
	static ObjectHashMap waitersOf(DnsLookup d)
	{
		return d.waiters;
	}
}
