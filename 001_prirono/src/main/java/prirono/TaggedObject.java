/*
 * Shutdown reason pairing a numeric status code with a payload. toString shows the code's message,
 * prefixed as {#message} before the value unless the message is the value object itself.
 */
package prirono;

/**
 * A status code paired with a value.
 */
public final class TaggedObject implements ShutdownReason {

	private final int tag;
	private final Object value;

	TaggedObject(int id, Object value) {
		this.tag = id;
		this.value = value;
	}

	@Override
	public Object getPayload() {return value;}

	@Override
	public String toString() {
		final String msg = StatusMessages.describe(tag);
		return msg != value ? "{#"+msg+"}"+value : msg;
	}

	@Override
	public int getCode() {return tag;}
}
