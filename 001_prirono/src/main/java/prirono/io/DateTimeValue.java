package prirono.io;

import prirono.Assert;
import prirono.collections.ObjectHashMap;

/** A date+time value broken down into readable calendar fields. */
public class DateTimeValue implements TextAppendable {

	// enumerations of name strings indexed by certain date fields
	public static final String[] MONTH_NAMES = { "M00", "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" };

	/**
	 * Indexed by epoch day modulo 7, because 1970-01-01 was a Thursday.
	 */
	public static final String[] DAY_NAMES = { "Thursday", "Friday", "Saturday", "Sunday", "Monday", "Tuesday", "Wednesday" };

	/** time zone abbreviations and their offsets, mapped both ways */
	public static final ObjectHashMap ZONE_OFFSETS = new ObjectHashMap(25);

	static {
		registerZone(0, "UTC");
		registerZone(0, "GMT");
		registerZone(1, "CET");
		registerZone(2, "CEST");
		registerZone(-4, "AST");
		registerZone(-3, "ADT");
		registerZone(-5, "EST");
		registerZone(-4, "EDT");
		registerZone(-6, "CST");
		registerZone(-5, "CDT");
		registerZone(-7, "MST");
		registerZone(-6, "MDT");
		registerZone(-8, "PST");
		registerZone(-7, "PDT");
		registerZone(-10, "HST");
	}

	/** date and time reference point in milliseconds since 1970 */
	public final long millis;

	public final int year;
	public final byte month, dayOfMonth;
	/**
	 * Outside the calendar range this holds the whole days to the end of the long range instead.
	 */
	public final int epochDay; // 0=1970-01-01 Thursday, positive=after 1970, negative=before
	public final byte hour, minute, second;
	public final short millisecond;
	public final int offsetMillis; // timezone, offset to be added to millis (+2 hours => 2*60*60*1000L)
	public final boolean valid;

	public DateTimeValue(long millis, final int offset) {
		this.millis = millis;
		int dayMillis; // milliseconds since midnight
		// Bounds keep millis plus any offset from overflowing and the year inside int range.
		if (millis <= 9130600743261175807L && millis >= -9130600743261175808L) {
			this.offsetMillis = offset;
			millis += offset;
			long epochDay = millis / 86400000L; // leap seconds ignored
			dayMillis = (int) (millis - 86400000L * epochDay);
			// Division truncates toward zero, so negative times are moved back one day to keep
			// dayMillis in 0..86399999; -1 ms gives day -1 at 23:59:59.999.
			while (dayMillis < 0) {
				dayMillis += 86400000;
				epochDay -= 1L;
			}
			this.epochDay = (int) epochDay;
			// days since 0001-01-01, split into 400-year cycles of 146097 days
			final long dayNumber = 719162L + epochDay;
			int cycles = (int) (dayNumber / 146097L);
			int day = (int) dayNumber - 146097 * cycles;
			// Days before year 1 give a negative remainder, which is moved into the range of the
			// previous cycle.
			if (day < 0) {
				day += 146097;
				cycles--;
			}
			// centuries of 36524 days, the fourth one holding the extra leap day
			int year;
			// Only three whole centuries are taken off, so the last day of a 400-year cycle stays
			// in the fourth century.
			if (day >= 36524) {
				day -= 36524;
				year = 101;
			} else {
				year = 1;
			}
			if (day >= 36524) {
				day -= 36524;
				year += 100;
			}
			if (day >= 36524) {
				day -= 36524;
				year += 100;
			}
			// four-year blocks of 1461 days, then single years of 365 days
			final int blocks = day / 1461;
			day -= blocks * 1461;
			year += blocks * 4;
			// At most three whole years are taken off, so the 366th day of a leap year stays in
			// the fourth year.
			if (day >= 365) {
				day -= 365;
				year++;
			}
			if (day >= 365) {
				day -= 365;
				year++;
			}
			if (day >= 365) {
				day -= 365;
				year++;
			}
			this.year = cycles * 400 + year;
			// day of year counted as in a leap year, so that the month table below fits every year
			int doy = (((year & 3) != 0 || year == 100 || year == 200 || year == 300) && day >= 59 ? day + 1 : day) + 1;
			if (doy > 366) {
				Assert.checkSoft(false, "prirono.util.date.LocalDate.java(LocalDate.java:216)");
			}
			if (doy > 182) {
				if (doy > 274) {
					if (doy > 335) {
						this.month = 12;
						doy -= 335;
					} else if (doy > 305) {
						this.month = 11;
						doy -= 305;
					} else {
						this.month = 10;
						doy -= 274;
					}
				} else if (doy > 244) {
					this.month = 9;
					doy -= 244;
				} else if (doy > 213) {
					this.month = 8;
					doy -= 213;
				} else {
					this.month = 7;
					doy -= 182;
				}
			} else if (doy > 91) {
				if (doy > 152) {
					this.month = 6;
					doy -= 152;
				} else if (doy > 121) {
					this.month = 5;
					doy -= 121;
				} else {
					this.month = 4;
					doy -= 91;
				}
			} else if (doy > 60) {
				this.month = 3;
				doy -= 60;
			} else if (doy > 31) {
				this.month = 2;
				doy -= 31;
			} else {
				this.month = 1;
				doy += 0;
			}
			this.dayOfMonth = (byte) doy;
		} else {
			// Outside the calendar range only the distance to the end of the long range is kept; it is printed
			// after a preceding -/+ INFINITY.
			this.offsetMillis = 0;
			final long remaining;
			// Positive values are clamped to the latest date, negative values to the earliest.
			if (millis > 0) {
				remaining = Long.MAX_VALUE - millis;
				this.year = Integer.MAX_VALUE;
				this.month = 12;
				this.dayOfMonth = 31;
			} else {
				remaining = millis - Long.MIN_VALUE;
				this.year = Integer.MIN_VALUE;
				this.month = 1;
				this.dayOfMonth = 1;
			}
			// Below three days the distance is printed as time of day only, so the hour may exceed
			// 23.
			if (remaining >= 259200000L) {
				this.epochDay = (int) (remaining / 86400000L);
				dayMillis = (int) (remaining % 86400000L);
			} else {
				this.epochDay = 0;
				dayMillis = (int) remaining;
			}
		}
		// calculate extended date information:
		final int hours;
		if (dayMillis == 0) {
			hours = 0;
		} else {
			hours = dayMillis / 3600000;
			dayMillis -= 3600000 * hours;
		}
		this.hour = (byte) hours;
		final int minutes;
		if (dayMillis == 0) {
			minutes = 0;
		} else {
			minutes = dayMillis / 60000;
			dayMillis -= 60000 * minutes;
		}
		this.minute = (byte) minutes;
		int seconds = 0;
		if (dayMillis != 0) {
			seconds = dayMillis / 1000;
			dayMillis -= seconds * 1000;
		}
		this.second = (byte) seconds; // leap second ignored!!
		this.millisecond = (short) dayMillis;
		this.valid = true;
	}

	/** Formats this value by a pattern of repeated letters:
	 * <ul>
	 * <li>y = year (yy: last two digits; years up to 0 as 1BC, 2BC, ...)
	 * <li>u = seconds since 1970
	 * <li>M = month (M, MM, MMM = short name, MMMM = full name)
	 * <li>d = day of month
	 * <li>D = days since 1970-01-01
	 * <li>E = weekday name, cut to the number of letters below 4
	 * <li>H, m, s = hour, minute, second (doubled: two digits)
	 * <li>S = milliseconds, zero-padded up to the number of letters
	 * <li>Z = offset as +HHMM, a single Z prints Z for no offset
	 * <li>z = GMT, the zone abbreviation (zzz) or GMT+HH:MM
	 * <li>'text' = literal text, '' = a quote
	 * </ul>
	 * Values outside the calendar range are printed as -/+ INFINITY followed by their distance to the range end. */
	public final void appendPattern(final AbstractTextAppender optionalAppender, String pattern) {
		AbstractTextAppender sb = optionalAppender;
		// True only for the clamped years near Integer.MAX_VALUE or Integer.MIN_VALUE, which mark
		// a value outside the range.
		if (((this.year ^ (this.year << 1))) < 0) {
			String sign;
			if (this.millis < 0) {
				sb.appendChar('-');
				sign = "+";
			} else {
				sb.appendChar('+');
				sign = "-";
			}
			sb.appendString("INFINITY");
			// Exactly the end of the long range prints a bare INFINITY without a distance.
			if (this.millis == Long.MAX_VALUE || this.millis == Long.MIN_VALUE) return;
			if (this.epochDay != 0) {
				pattern = "D'd'HH:mm:ss.SSS";
			} else {
				pattern = "HH:mm:ss.SSS";
			}
			// The distance carries the opposite sign, counting back toward the calendar range.
			sb.appendChar(sign.charAt(0));
		}
		for (int i = 0, fl = pattern.length(); i < fl; i++) {
			final char c = pattern.charAt(i);
			int repeats = 1;
			// Runs of the same letter are merged; the run length picks the format.
			while (i + 1 < fl && pattern.charAt(i + 1) == c) {
				i++;
				repeats++;
			}
			switch (c) {
			default:
				sb.appendRepeated(c, repeats);
				break;
			case 'y':
				// years up to 0 are printed as 1BC, 2BC, etc
				if (this.year <= 0) {
					// There is no year 0, so year 0 prints 1BC and year -1 prints 2BC.
					final int bc = this.year - 1;
					sb.appendInt(-bc).appendString("BC");
				} else if (repeats == 2) {
					this.appendPadded(sb, this.year % 100);
				} else {
					sb.appendInt(this.year);
				}
				break;
			case 'u':
				sb.appendLong(this.millis / 1000L);
				break;
			case 'M':
				// M: 1, MM: 01, MMM: "Jan", more: month name
				switch (repeats) {
				default:
					sb.appendString(MONTH_NAMES[this.month]);
					break;
				case 1:
					sb.appendInt(this.month);
					break;
				case 2:
					this.appendPadded(sb, this.month);
					break;
				case 3:
					// Month names have at least three letters, so this substring is always in
					// range.
					sb.appendSubstring(MONTH_NAMES[this.month], 0, 3);
					break;
				}
				break;
			case 'd':
				// d (= day-of-month) without additional format: just the integer
				if (repeats == 1) {
					sb.appendInt(this.dayOfMonth);
				} else {
					this.appendPadded(sb, this.dayOfMonth);
				}
				break;
			case 'D':
				sb.appendString(CharsetCodec.formatInt(this.epochDay));
				break;
			case 'H':
				if (repeats == 1) {
					sb.appendInt(this.hour);
				} else {
					this.appendPadded(sb, this.hour);
				}
				break;
			case 'm':
				if (repeats == 1) {
					sb.appendInt(this.minute);
				} else {
					this.appendPadded(sb, this.minute);
				}
				break;
			case 's':
				if (repeats == 1) {
					sb.appendInt(this.second);
				} else {
					this.appendPadded(sb, this.second);
				}
				break;
			case 'S':
				if (this.millisecond < 100 && repeats >= 3) {
					sb.appendChar('0');
				}
				if (this.millisecond < 10 && repeats >= 2) {
					sb.appendChar('0');
				}
				sb.appendInt(this.millisecond);
				break;
			case 'E':
				// Java's remainder keeps the sign of the dividend, so negative days need the shift
				// back into 0..6.
				int dow = this.epochDay % 7;
				if (dow < 0) {
					dow += 7;
				}
				final String dowName = DAY_NAMES[dow];
				if (repeats < 4) {
					sb.appendSubstring(dowName, 0, repeats);
				} else {
					sb.appendString(dowName);
				}
				break;
			case 'z':
				if (this.offsetMillis == 0) {
					sb.appendString("GMT");
				} else {
					if (repeats == 3) {
						// Only offsets that match a whole registered hour get a name; others print
						// as GMT+HH:MM.
						final String zoneName = (String) ZONE_OFFSETS.get(this.offsetMillis);
						if (zoneName != null) {
							sb.appendString(zoneName);
							break;
						}
					}
					sb.appendString("GMT");
					final int off = Math.abs(this.offsetMillis);
					// append offset as HH:MM
					sb.appendChar(this.offsetMillis >= 0 ? '+' : '-');
					this.appendPadded(sb, off / (60 * 60 * 1000));
					sb.appendChar(':');
					this.appendPadded(sb, off / (60 * 1000) % 60);
				}
				break;
			case 'Z':
				if (repeats != 1 || this.offsetMillis != 0) {
					final int off = Math.abs(this.offsetMillis);
					// append offset as HHMM
					sb.appendChar(this.offsetMillis >= 0 ? '+' : '-');
					this.appendPadded(sb, off / (60 * 60 * 1000));
					this.appendPadded(sb, off / (60 * 1000) % 60);
				} else {
					sb.appendChar('Z');
				}
				break;
			case '\'':
				// append what follows until the next quote unless the quote was doubled: '' => '
				if (repeats > 1) {
					sb.appendRepeated(c, repeats - 1);
				} else {
					// A single quote without a closing one is printed as-is.
					final int end = pattern.indexOf(c, i + 1);
					if (end < 0) {
						sb.appendChar(c);
					} else {
						i++;
						sb.appendSubstring(pattern, i, end);
						i = end;
					}
				}
				break;
			}
		}
	}

	private void appendPadded(final AbstractTextAppender sb, final int v) {
		if (v < 10) {
			sb.appendChar('0');
		}
		sb.appendInt(v);
	}

	private static void registerZone(final int off, final String name) {
		final Integer offsetKey = off * (60 * 60 * 1000);
		// The first name registered for an offset wins; for example, 0 maps to UTC, not GMT, and
		// -4 maps to AST.
		DateTimeValue.ZONE_OFFSETS.putIfAbsent(offsetKey, name);
		DateTimeValue.ZONE_OFFSETS.put(name, offsetKey);
	}

	protected String defaultPattern() {
		return this.millisecond != 0 ? "yyyy-MM-dd HH:mm:ss.SSS ZZZZZ" : this.second != 0 ? "yyyy-MM-dd HH:mm:ss ZZZZZ" : "yyyy-MM-dd HH:mm ZZZZZ";
	}

	@Override
	public final String toString() {
		final String pattern = this.defaultPattern();
		// The 21 extra characters allow for years longer than four digits and a sign.
		final CharBuilder sb = new CharBuilder(pattern.length() + 21);
		this.appendPattern(sb, pattern);
		return sb.toString();
	}

	@Override
	public final AbstractTextAppender appendTo(AbstractTextAppender appender) {
		this.appendPattern(appender, this.defaultPattern());
		return appender;
	}
}
