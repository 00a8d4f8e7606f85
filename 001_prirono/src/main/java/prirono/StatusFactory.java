package prirono;

import prirono.io.AbstractTextAppender;

public final class StatusFactory
{
	/**
	 * Writes a nested reason chain in the form <tt>reason1 linkOp reason2 linkOp reason3 ..</tt>.
	 * @param appender Target of the text.
	 * @param rootLink First chain.
	 * @param linkOp   Linking operator
	 */
	public static void logChain(AbstractTextAppender appender,final Object rootLink,final String linkOp)
	{
		Object root = rootLink;
		while (root instanceof Encodable)
		{
			final Encodable chainLink = (Encodable) root;
			chainLink.writeTo(appender);
			appender.appendString(linkOp);
			root = chainLink.getContent();
		}
		appender.appendObject(root);
	}

	public static ShutdownReason reasonFor(final ShutdownStatus event, final String reason)
	{
		// A null or empty reason, or a valid event, gives reasonFrom; only otherwise is the text
		// chained.
		return reason == null || reason.length() == 0 || event.isValid() ? reasonFrom(event) : new FormattedReason(event,reason);
	}

	public static ShutdownReason reasonFrom(ShutdownStatus event)
	{
		final int code = event.getId();
		final Object payload = event.getPayload();
		ShutdownReason ret;
		if (payload instanceof ShutdownReason)
		{
			// The payload already is a reason with the same code
			ret = (ShutdownReason) payload;
			// A payload reason with a different code is not reused; a tagged object wraps it
			// instead.
			if (ret.getCode()==code)
			{
				return ret;
			}
		}
		else
		{
			// A payload that is no reason is expected only for closed events.
			if (!event.isClosed())
			{
				Assert.checkSoft(false, "prirono.syncexec2.shutdown.reason.ReasonMisc.java(ReasonMisc.java:95)");
			}
		}

		ret = new TaggedObject(code, payload);
		return ret;
	}

	public static ShutdownReason reasonOf(final int code, final String reason)
	{
		return new LabeledValue(code,reason);
	}


	/**
	 * Returns the known reason for the code, or a new one with the code's description.
	 */
	public static ShutdownReason reasonByCode(int code)
	{
		final ShutdownReason ret = StatusCode.fromCode(code);
		return ret == null ? reasonOf(code, StatusMessages.describe(code)) : ret;
	}

	public static Object unwrap(Object result)
	{

		Object rawResult = result;

		// Strips every wrapping layer, not just the first.
		while (rawResult instanceof Encodable)
		{
			rawResult = ((Encodable)rawResult).getContent();
		}
		return rawResult;
	}
}
