package prirono;

/**
 * Base for objects that run in a TaskContext.
 */
public abstract class ComponentBase extends AbstractShutdown implements TaskQueue
{	
	public final TaskContext component;


	/**
	 * Reports a call made from outside the component's working thread.
	 */
	public final void checkOwner()
	{
		// Reports and logs, but does not stop the call.
		if (!component.isOnWorkingThread())
		{
			Assert.checkSoft(false, "Call from a foreign thread to " + toString());
			component.checkThread(this);
		}
	}

	@Override
	public final TaskContext getComponent()
	{
		return component;
	}

	/**
	 * Builds the task from the reason's code and payload.
	 */
	protected Runnable makeRunnable(ShutdownReason ir)
	{
		return codeRunnable(ir.getCode(), ir.getPayload());
	}

	protected final Runnable reasonRunnable(ShutdownStatus ev){return tagRunnable(ev,"\ueecc",null);		}

	protected final Runnable tagRunnable(ShutdownStatus ev, String tag, String name)
	{
		return new StatusTakeOverTask(this,name,ev,tag);
	}

	protected final Runnable namedRunnable(ShutdownStatus ev, String name)
	{
		return tagRunnable(ev, name, null);
	}

	/**
	 * The code's description becomes the payload.
	 */
	protected Runnable codeRunnable(int code){
		return codeRunnable(code, describeCode(code));
	}
	
	protected final Runnable codeRunnable(int code, Object payload){
		return new ArShutdown(this, code, payload);
	}

	/**
	 * @param component
	 *           The component this object runs in.
	 */
	public ComponentBase(final TaskContext component)
	{
		super();
		this.component = component;
	}	
}
