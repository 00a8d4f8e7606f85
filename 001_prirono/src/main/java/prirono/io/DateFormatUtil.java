package prirono.io;

public final class DateFormatUtil {

	/** Appends the timestamp as yyyy-MM-dd HH:mm:ss.SSS. */
	public static AbstractTextAppender appendTimestamp(final AbstractTextAppender sb, final long timestamp) {
		new IsoDateTimeValue(timestamp).appendPattern(sb, "yyyy-MM-dd HH:mm:ss.SSS");
		return sb;
	}

	/** Appends the timestamp, leaving out milliseconds, seconds and the time of day where they are zero. */
	public static AbstractTextAppender appendShortTimestamp(final AbstractTextAppender sb, final long timestamp) {
		final IsoDateTimeValue ts = new IsoDateTimeValue(timestamp);
		// Leaves out the trailing parts that are zero; for example, midnight prints only
		// yyyy-MM-dd and 10:30:00.000 prints yyyy-MM-dd 10:30.
		ts.appendPattern(sb,
			ts.millisecond != 0 ? "yyyy-MM-dd HH:mm:ss.SSS" : ts.second != 0 ? "yyyy-MM-dd HH:mm:ss"
				: ts.hour == 0 && ts.minute == 0 ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm");
		return sb;
	}

	public static String formatShortTimestamp(final long timestamp) {
		// The builder sizes fit the 23 characters of the longest pattern's output for four-digit
		// years.
		return DateFormatUtil.appendShortTimestamp(new CharBuilder(24), timestamp).toString();
	}

	public static String formatTimestamp(final long timestamp) {
		return DateFormatUtil.appendTimestamp(new CharBuilder(32), timestamp).toString();
	}

}
