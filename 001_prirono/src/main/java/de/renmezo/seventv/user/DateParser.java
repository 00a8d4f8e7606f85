/*
 * Parses a date string by trying three patterns in turn and returning the first one that parses,
 * or null when none does. The first and third patterns use the German locale and the device's
 * default time zone. The middle pattern reads a zone name, parses with UTC as the base zone and
 * then passes through a local-zone Calendar. Each failed attempt prints its stack trace before the
 * next pattern is tried.
 */
package de.renmezo.seventv.user;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateParser {

    /**
     * Example: a string with a 'T' separator matches the first pattern. One with a space and a
     * trailing zone name falls to the second, and one with a space and no zone falls to the third.
     */
    public static Date getDateForString(String date) {
        Date parsed = parseGermanDate(date, "yyyy-MM-dd'T'HH:mm:ss");
        if (parsed == null ) {
            parsed = parseLocalDate(date, "yyyy-MM-dd HH:mm:ss zzz");
            if (parsed == null ) {
                parsed = parseGermanDate(date, "yyyy-MM-dd HH':'mm':'ss");
                if (parsed == null) {
                    return null;
                }
            }
        }
        return parsed;
    }

    private static Date parseLocalDate(String date, String format) {
        Date utcDate = parseUtcDate(date, format);
        if( utcDate==null ) return null;

        Date localDate;

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String localTimeZone = TimeZone.getDefault().getID();
        dateFormat.setTimeZone(TimeZone.getTimeZone(localTimeZone));

        Calendar locCal = Calendar.getInstance(TimeZone.getTimeZone(localTimeZone));
        locCal.setTimeInMillis(utcDate.getTime());
        localDate = locCal.getTime();

        return localDate;
    }

    /**
     * The UTC zone only applies when the string carries no zone of its own; a zone name parsed by
     * zzz takes precedence.
     */
    private static Date parseUtcDate(String date, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date utcDate;
        try {
            utcDate = dateFormat.parse(date);
        } catch( ParseException excp ) {
            excp.printStackTrace();
            utcDate=null;
        }
        return utcDate;
    }

    /**
     * No time zone is set, so the fields are read in the device's default zone.
     */
    private static Date parseGermanDate(String date, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.GERMANY);
        Date parsed;
        try {
            parsed = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        return parsed;
    }
}
