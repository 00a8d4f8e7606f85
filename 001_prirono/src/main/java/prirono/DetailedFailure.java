package prirono;

import prirono.io.AbstractTextAppender;
import prirono.io.CharBuilder;
import prirono.io.TextAppendable;

/**
 * A failure with an optional detail text and a source. When printed, the source
 * appears as its class name if it is a Class, otherwise as the object itself.
 */
public final class DetailedFailure extends ChildShutdown implements TextAppendable, Encodable
{
	final String detail;
	final Object source;
	DetailedFailure(String detail, Object source, Object cause)
	{
		// The cause is passed to the base and also serves as the content for status lookups.
		super(cause);
		this.detail = detail;
		this.source = source;
	}
	@Override
	public final Object getContent()
	{
		return value;
	}
	@Override
	public final void writeTo(AbstractTextAppender target)
	{
		target.appendString("..");
		if (detail != null)
			target.appendString(detail);
		if (source instanceof Class<?>)
			target.appendString(((Class<?>) source).getName());
		else if (source == value)
			target.appendString("(just stop)");
		else if (source == null)
			target.appendString("(null)");
		else
			target.appendObject(source);
	}
	@Override
	public final AbstractTextAppender appendTo(AbstractTextAppender sb)
	{
		// Short form shows only the root cause; detail and source appear only through writeTo.
		return sb.appendString("[..]").appendObject(getRootValue());
	}
	@Override
	public final ChildShutdown withValue(Object newCause)
	{
		// Keeps detail and source, so wrapping a status around the cause keeps them.
		return new DetailedFailure(detail, source, newCause);
	}
	@Override
	public String toString()
	{
		CharBuilder b = new CharBuilder();
		appendTo(b);
		return b.toString();
	}
}
