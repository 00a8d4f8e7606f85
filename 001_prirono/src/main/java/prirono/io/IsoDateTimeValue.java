package prirono.io;

/** A UTC date and time printed in ISO 8601 form. */
public final class IsoDateTimeValue extends DateTimeValue {

	/** date and time reference point in milliseconds since 1970 */
	public IsoDateTimeValue(long millis) {
		super(millis, 0);
	}

	@Override
	protected String defaultPattern() {
		// Trailing parts that are zero are left out; midnight prints the date only.
		return this.millisecond != 0 ? "yyyy-MM-dd'T'HH:mm:ss.SSS" : this.second != 0 ? "yyyy-MM-dd'T'HH:mm:ss" : this.minute != 0 || this.hour != 0 ? "yyyy-MM-dd'T'HH:mm" : "yyyy-MM-dd";
	}

}
