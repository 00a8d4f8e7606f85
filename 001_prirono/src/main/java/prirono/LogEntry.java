package prirono;

/**
 * A log entry.
 *
 */
public final class LogEntry implements ReasonSource {
	/** Time taken from the log context. */
	private final long timestamp;
	
	private final boolean includeStack;

	/** Sequence number of the entry. */
	public final long sequence;

	/** The source of the logging entry. */
	public final String source;

	/**
	 * The category of the logged event.
	 */
	public final String category;

	/** The logged object or exception, never <tt>null</tt>. */
	public final Object value;

	/**
	 * The label to print out together with the element.
	 */
	public final String label;

	/**
	 * Extra info attached to the logging entry.
	 */
	public final String extra;

	/** Severity level of the entry. */
	public final int level;

	/** The location where the event was logged from. */
	public final String location;

	public Throwable cause = null;
	
	public String detail = null;

	/**
	 * Construct a log entry; <tt>null</tt> strings become empty strings.
	 */
	public LogEntry(LogKeeper ctx, long sequence, String source, String category, Object value, String label, String extra, int level, String location) {
		this.timestamp = ctx.getTime();
		this.includeStack = ctx.isDone();
		this.sequence = sequence;

		this.source = orEmpty(source);
		this.category = orEmpty(category);
		// value is never null; null is stored as the string "(null)".
		this.value = value == null ? "(null)" : value;
		this.label = orEmpty(label);
		this.extra = orEmpty(extra);
		this.level = level;

		this.location = location;

		// A Throwable value is also kept as the cause. cause may still be set from outside later.
		if (this.value instanceof Throwable)
			cause = (Throwable) this.value;
	}

	/**
	 * Return the current textual representation of this object.
	 *
	 * @return The current textual representation of this object.
	 */
	@Override
	public String toString() {
		return "Entry=" + sequence + "," + LogFormatter.levelName(level) + "," + source + "," + category + "," + label + "," + extra + "," + value + "\n" + getStackTrace();
	}

	public LogEntry(LogKeeper ctx, long sequence, String source, String category, Object value, String label, String extra, int level) {
		this(ctx, sequence, source, category, value, label, extra, level, null);
	}

	/**
	 * Return the detail text if set, else the stack trace of the value or the cause.
	 * If there is none, the empty String is returned.
	 *
	 * @return The current textual stack trace of this object.
	 */
	public String getStackTrace() {
		// The order is detail, then a Throwable value, then cause, then the empty string.
		return detail != null ? detail : value instanceof Throwable ? OctoClock.stackTraceOf((Throwable) value) : cause != null ? OctoClock.stackTraceOf(cause) : "";
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}

	@Override
	public short getKind() {
		// Kind 3 marks a log entry.
		return 3;
	}

	@Override
	public int getLevel() {
		return level;
	}
}
