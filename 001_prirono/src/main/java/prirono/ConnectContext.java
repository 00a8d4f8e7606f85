package prirono;

import java.util.Random;
import prirono.io.DataUtil;

/**
 * Binds a socket system to the component that handles its callbacks.
 * No synchronization is done here.
 */
public final class ConnectContext
{
	/**
	 * The component that is designated to handle the callbacks.
	 */
	public final TaskContext component;

	/**
	 * The socket system to which this context belongs.
	 */
	public final ServiceGroup system;

	/**
	 * The context of the socket system's own component.
	 */
	public final ConnectContext root;

	/**
	 * Random number generator, shared with the root context.
	 */
	public final ShortGenerator random;


	/**
	 * Create a new socket system context.
	 * 
	 * @param socketGroup
	 *            The socket system to which this belong.
	 * @param taskContext
	 *            The component that is designated to handle the callbacks.
	 */
	public ConnectContext(ServiceGroup socketGroup, TaskContext taskContext)
	{
		if (taskContext == null)
		{
			Assert.check(false, "prirono.socket3.SocketSystem.java(SocketSystem.java:390)");
		}
		if (socketGroup == null)
		{
			Assert.check(false, "prirono.socket3.SocketSystem.java(SocketSystem.java:391)");
		}
		this.component = taskContext;
		this.system = socketGroup;
		// Only the socket factory's own context creates a generator. Every other context takes
		// root and random from it, so one group shares one generator.
		if (taskContext != socketGroup.socketFactory)
		{
			// This may create the factory's own context first.
			root = socketGroup.socketFactory.socketContext();
			random = root.random;
		}else {
			root = this;
			final Random gen = DataUtil.random;
			random = new ShortGenerator(gen);
		}

	}

	public ProxyResolver getClock()
	{
		return system.newEndpoint();
	}

}
