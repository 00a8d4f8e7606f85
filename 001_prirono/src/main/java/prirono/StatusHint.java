package prirono;

import prirono.io.AbstractTextAppender;
import prirono.io.TextAppendable;

/**
 * Wraps a cause and provides an HTTP status code to use if the cause is the final
 * reason we closed down. A status already found in the cause chain is kept.
 */
public final class StatusHint implements TextAppendable, Encodable, StatusHolder
{
	private final int status;
	private final int priority;
	private final String label;
	private final Object value;
	public StatusHint(int status, String label, Object cause)
	{
		this.status = status;
		this.label = label;
		if (cause instanceof ShutdownReason)
		{
			ShutdownReason r = (ShutdownReason) cause;
			// A ShutdownReason cause keeps its description as content and its code as priority,
			// except OK, which gets 40099.
			value = r.getPayload();
			if (value == StatusCode.OK)
				priority = 40099;
			else
				priority = r.getCode();
		}
		else
		{
			value = cause;
			priority = 40099;
		}
	}
	@Override
	public Object getContent()
	{
		return value;
	}
	@Override
	public final int getStatus()
	{
		return status;
	}
	@Override
    public Object getPayload()
    {
    	// Returns itself, so findStatusHolder finds this hint through getPayload.
    	return this;
    }
	@Override
    public int getCode()
    {
    	return priority;
    }
	@Override
	public String toString()
	{
		return String.valueOf(value);
	}
	@Override
	public final void writeTo(AbstractTextAppender target)
	{
		target.appendString("(suggest HTTP status ").appendInt(status).appendString(")");
	}
	@Override
	public final AbstractTextAppender appendTo(AbstractTextAppender target)
	{
		return target.appendObject(value);
	}
	public static ShutdownReason suggestStatus(int status, Object cause)
	{
		return wrapOrSuggest(status, null, cause);
	}
	public static ChildShutdown wrapStatus(int status, String label, ChildShutdown f)
	{
		Object cause = f.getValue();
		// An existing status in the cause chain wins; a hint is added only when none is found.
		if (statusOf(cause) == 0)
			 return f.withValue(new StatusHint(status, label, cause));
		return f;
	}
	/**
	 * Return the status associated with a cause.
	 * @param cause the outcome to examine
	 * @return the status code if found otherwise 0
	 */
	public static int statusOf(Object cause)
	{
		StatusHolder s = findStatusHolder(cause);
		return s != null ? s.getStatus() : 0;
	}
	public static StatusHolder findStatusHolder(Object cause)
	{
		while(true)
		{
			// Follows getContent links until a StatusHolder or a non-Encodable object; a cycle
			// would never end.
			if (cause instanceof StatusHolder)
				return (StatusHolder) cause;
			else if (cause instanceof Encodable)
				cause = ((Encodable)cause).getContent();
			else
				return null;
		} // forever
	}
	public static ShutdownReason wrapOrSuggest(int status, String label, Object cause)
	{
		if (cause instanceof ChildShutdown)
			return wrapStatus(status, label, (ChildShutdown) cause);
		// When a status already exists, a ShutdownReason is returned unchanged; any other object
		// is tagged 40099.
		int cause2 = statusOf(cause);
		if (cause2 == 0)
			return new StatusHint(status, label, cause);
		if (cause instanceof ShutdownReason)
			return (ShutdownReason) cause;
		return new TaggedObject(40099, cause);
	}
}
