/*
 * Converts between dates and text. It parses strings with a caller's pattern, builds
 * year-month-day and ISO-style date-time strings, passes a date through a UTC and a GMT format,
 * and renders millisecond durations as clock text. Every method builds its own SimpleDateFormat on
 * the German locale per call, so no SimpleDateFormat is shared between calls. Both parsing methods
 * log a ParseException and return null instead of throwing.
 */
package de.renmezo.seventv.ui;

import android.text.format.DateUtils;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatUtils {

	/**
	 * @param sourcePattern see {@link java.text.SimpleDateFormat#applyPattern(String)}
	 */
	public static Date parseDate(String date, String sourcePattern) {
		// A ParseException is logged and null returned, so callers must handle a null date;
		// parse(String) may stop before the end of the text, ignoring anything after the matched
		// part.
		SimpleDateFormat sourceFormat = new SimpleDateFormat(sourcePattern, Locale.GERMANY);
		Date deviceDate = null;
		try {
			deviceDate = sourceFormat.parse(date);
		} catch(ParseException e) {
			DebugingUtils.e(DateFormatUtils.class.getSimpleName(), e.getMessage(), e);
		}

		return deviceDate;
	}

	/**
	 * Formats a date into short version in the form YYYY-MM-DD
	 */
	public static String formatDate(Date date) {
		SimpleDateFormat year = new SimpleDateFormat("yyyy", Locale.GERMANY);
		SimpleDateFormat month = new SimpleDateFormat("MM", Locale.GERMANY);
		SimpleDateFormat day = new SimpleDateFormat("dd", Locale.GERMANY);

		return year.format(date) + "-" + month.format(date) + "-" + day.format(date);
	}

	public static Date toGmtDate(Date date) {
		java.text.SimpleDateFormat from = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.GERMANY);
		from.setTimeZone(TimeZone.getTimeZone("UTC"));

		java.text.SimpleDateFormat to = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.GERMANY);
		to.setTimeZone(TimeZone.getTimeZone("GMT"));

		Date gmtDate = null;
		try {
			// The instant is written as text in UTC, which drops the milliseconds, then read back
			// as GMT; both zones have zero offset, so the result is the same instant truncated to
			// whole seconds.
			gmtDate = to.parse(from.format(date.getTime()));
		} catch(ParseException e) {
			DebugingUtils.e(DateUtils.class.getSimpleName(), e.toString(), e);
		}

		return gmtDate;
	}

	public static String formatLocalDateTime(Calendar calendar, String time) {
		StringBuilder builder = new StringBuilder();
		int year = calendar.get(Calendar.YEAR);
		// Calendar months start at 0, so adding 1 gives the usual month number; for example, 5
		// March 2024 with "14:30" becomes "2024-03-05T14:30:00", with the time text inserted as
		// given before ":00".
		int month = calendar.get(Calendar.MONTH) + 1;
		int date = calendar.get(Calendar.DAY_OF_MONTH);

		builder.append(year).append("-");
		if(month < 10) {
			builder.append("0" + month);
		} else {
			builder.append(month);
		}
		builder.append("-");
		if(date < 10) {
			builder.append("0" + date);
		} else {
			builder.append(date);
		}
		builder.append("T");
		builder.append(time).append(":00");

		return builder.toString();
	}

	/**
	 * Formats a given duration to time format H:mm:ss, or mm:ss below one hour
	 *
	 * @param duration      milliseconds
	 * @param formatBuilder a {@link java.lang.StringBuilder#StringBuilder}
	 * @param formatter     a {@link java.util.Formatter#Formatter()}
	 *
	 * @return a {@link java.lang.String}
	 */
	public static String formatDuration(long duration, StringBuilder formatBuilder, Formatter formatter) {
		if(formatBuilder == null) {
			formatBuilder = new StringBuilder();
		}
		if(formatter == null) {
			formatter = new Formatter();
		}
		// Example: 3725000 ms is 3725 s, which gives 1 h, 2 min and 5 s and prints "1:02:05";
		// 65000 ms gives "01:05".
		long totalSeconds = duration / 1000;

		long seconds = totalSeconds % 60;
		long minutes = (totalSeconds / 60) % 60;
		long hours = totalSeconds / 3600;

		// Formatter.toString returns all text the formatter has written, so this reset limits the
		// result to one duration only when the formatter writes into this builder.
		formatBuilder.setLength(0);
		return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : formatter.format(
				"%02d:%02d", minutes, seconds).toString();
	}
}
