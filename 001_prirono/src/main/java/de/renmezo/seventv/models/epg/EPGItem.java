/*
 * Represents one broadcast in the guide, deserialized by Jackson from keys such as from, to, title
 * and link, ordered by start time through compareTo, and passed between components as a
 * Parcelable. Formatting helpers turn the start and end dates into display and reminder strings,
 * while isNow, isToday and getProgress first pass those dates through DateFormatUtils.toGmtDate
 * before comparing. mergeWith copies four detail fields from another item and undoMerge clears the
 * same four, so the two act as a pair.
 */
package de.renmezo.seventv.models.epg;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import de.renmezo.seventv.ui.DateFormatUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressLint("SimpleDateFormat")
public class EPGItem implements Parcelable, Comparable<EPGItem>
{

	@JsonProperty("id")
	private String id;

	@JsonProperty("title")
	private String title;

	@JsonProperty("sub")
	private String subTitle;

	@JsonProperty("label")
	private String label;

	@JsonProperty("link")
	private String videoLink;

	@JsonProperty("from")
	private Date startTime;

	@JsonProperty("to")
	private Date endTime;

	@JsonProperty("info")
	private String info;

	@JsonProperty("image_url")
	private String imageUrl;

	@JsonProperty("copyright")
	private String copyright;

	@JsonProperty("event_id")
	private String eventId;

	/**
	 * UI-only flag: it is neither in the JSON mapping nor in the parcel, so it is false on any
	 * rebuilt instance.
	 */
	private boolean infoVisible = false;

	public static final String KEY = "epgItem";

	public static final EPGItemCreator CREATOR = new EPGItemCreator();

	private static final String DATE_FORMAT_EPG_PUSH = "yyyy-MM-dd'T'HH:mm:ss";
	private static final String HOUR_FORMAT_HH_MM = "HH:mm";
	private static final String HOUR_FORMAT_HH_MM_SS = "HH:mm:ss";
	private static final float PERCENT_100 = 100.0f;
	/**
	 * A single shared formatter with pattern yy_MM_dd:HH_mm, used by both WithDate getters; a
	 * start at 20:15 yields text ending in :20_15.
	 */
	private static SimpleDateFormat formatterLarge = new SimpleDateFormat("yy_MM_dd:HH_mm", Locale.GERMANY);

	public EPGItem()
	{

	}

	public EPGItem(Parcel in)
	{
		id = in.readString();
		eventId = in.readString();
		imageUrl = in.readString();
		title = in.readString();
		subTitle = in.readString();
		info = in.readString();
		copyright = in.readString();
		videoLink = in.readString();
		// Times travel as epoch milliseconds, so writeToParcel needs both dates to be non-null.
		startTime = new Date(in.readLong());
		endTime = new Date(in.readLong());
		label = in.readString();
	}

	@Override
	public int compareTo(EPGItem other)
	{
		int result = 0;
		// Two missing start times compare equal; an item without a start time returns 1 against a
		// dated one, which places it after that item in an ascending sort.
		if (!(other.getStartTime() == null && getStartTime() == null))
		{
			if (getStartTime() == null)
			{
				result = 1;
			}
			else if (other.getStartTime() != null)
			{
				result = this.getStartTime().compareTo(other.getStartTime());
			}
		}
		return result;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public String getCopyright()
	{
		return copyright;
	}

	public void setCopyright(String copyright)
	{
		this.copyright = copyright;
	}

	public String getDateAndPlaytimes()
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("EE dd.MM.");
		SimpleDateFormat hourFormat = new SimpleDateFormat(HOUR_FORMAT_HH_MM);
		// Yields the weekday abbreviation and day.month in the default locale, then the hour
		// range, e.g. " // 20:15 - 21:45" for a show running from 20:15 to 21:45.
		return dateFormat.format(startTime) + " // " + hourFormat.format(startTime) + " - " + hourFormat.format(endTime);
	}

	public Date getEndTime()
	{
		return endTime;
	}

	public void setEndTime(Date endTime)
	{
		this.endTime = endTime;
	}

	public String getEndTimeAsString()
	{
		SimpleDateFormat date = new SimpleDateFormat(HOUR_FORMAT_HH_MM, Locale.GERMANY);
		return date.format(endTime);
	}

	public String getEndTimeWithDate()
	{
		return formatterLarge.format(endTime);
	}

	public String getEventId()
	{
		return eventId;
	}

	public void setEventId(String eventId)
	{
		this.eventId = eventId;
	}

	public String getId()
	{
		return id;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}

	public String getInfo()
	{
		return info;
	}

	public void setInfo(String info)
	{
		this.info = info;
	}

	public String getLabel()
	{
		return label;
	}

	public float getProgress(Date progressDate)
	{
		Date startTimeGmt = DateFormatUtils.toGmtDate(this.startTime);
		Date endTimeGmt = DateFormatUtils.toGmtDate(this.endTime);
		// The result is the elapsed share of the converted span times 100: start 20:00, end 21:00
		// and progressDate 20:15 give 15/60 = 0.25, so 25. Results are not clamped, so times
		// before the start are negative and times after the end exceed 100; a zero-length span
		// divides by zero in float math.
		float progress = (endTimeGmt.getTime() - startTimeGmt.getTime());
		progress = (progressDate.getTime() - startTimeGmt.getTime()) / progress;
		return progress * PERCENT_100;
	}

	public Date getStartTime()
	{
		return startTime;
	}

	public void setStartTime(Date startTime)
	{
		this.startTime = startTime;
	}

	public String getStartTimeAsString()
	{
		SimpleDateFormat date = new SimpleDateFormat(HOUR_FORMAT_HH_MM, Locale.GERMANY);
		return date.format(startTime);
	}

	public long getStartTimeAsTimestamp()
	{
		return startTime.getTime();
	}

	public String getStartTimeForReminders()
	{
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_EPG_PUSH, Locale.GERMANY);
		return sdf.format(startTime);
	}

	public String getStartTimeWithDate()
	{
		return formatterLarge.format(startTime);
	}

	public String getSubTitle()
	{
		return subTitle;
	}

	public String getTitle()
	{
		return title;
	}

	public String getVideoLink()
	{
		return videoLink;
	}

	/**
	 * Compares only the hour of the start time, in the default time zone, with the hour 20 parsed
	 * from the fixed string. A start at 19:59 gives true, while 20:00 and 20:15 give false; if
	 * parsing fails, the result stays false.
	 */
	public boolean isBeforePrimetime()
	{
		boolean result = false;
		Calendar cal = Calendar.getInstance();
		cal.setTime(startTime);

		SimpleDateFormat hour = new SimpleDateFormat(HOUR_FORMAT_HH_MM_SS, Locale.GERMANY);
		try
		{
			Date primetime = hour.parse("20:00:00");
			Calendar primetimeCal = Calendar.getInstance();
			primetimeCal.setTime(primetime);

			if (cal.get(Calendar.HOUR_OF_DAY) < primetimeCal.get(Calendar.HOUR_OF_DAY))
			{
				result = true;
			}
		}
		catch (ParseException e)
		{

		}
		return result;
	}

	public boolean isInFuture()
	{
		// Uses the raw start and end fields, unlike isNow, which compares against the converted
		// dates.
		return new Date().before(startTime);
	}

	public boolean isInPast()
	{
		return new Date().after(endTime);
	}

	public boolean isInfoVisible()
	{
		return infoVisible;
	}

	public void setInfoVisible(boolean infoVisible)
	{
		this.infoVisible = infoVisible;
	}

	public boolean isNow(Date nowTime)
	{
		Date startTimeGmt = DateFormatUtils.toGmtDate(this.startTime);
		Date endTimeGmt = DateFormatUtils.toGmtDate(this.endTime);
		if (startTimeGmt != null && endTimeGmt != null && nowTime != null)
		{
			// Both bounds are exclusive: a nowTime equal to the converted start or end gives
			// false, as does any null input.
			return nowTime.after(startTimeGmt) && nowTime.before(endTimeGmt);
		}
		return false;
	}

	public boolean isPrimetime()
	{
		SimpleDateFormat date = new SimpleDateFormat(HOUR_FORMAT_HH_MM, Locale.GERMANY);
		// True only for a start of exactly 20:15 in the default time zone.
		return "20:15".equalsIgnoreCase(date.format(startTime));
	}

	public boolean isToday(Date dayDate)
	{
		Date startTimeGmt = DateFormatUtils.toGmtDate(startTime);
		Date endTimeGmt = DateFormatUtils.toGmtDate(endTime);

		// With any null input the method returns false without building calendars.
		boolean isToday = startTimeGmt != null && endTimeGmt != null && dayDate != null;
		if (isToday)
		{
			Calendar startTimeCal = Calendar.getInstance(Locale.GERMANY);
			startTimeCal.setTime(startTimeGmt);
			Calendar dayTimeCal = Calendar.getInstance(Locale.GERMANY);
			dayTimeCal.setTime(dayDate);
			isToday = isSameDay(startTimeCal, dayTimeCal);

			// When the start day does not match, the end day is tried, so a show running past
			// midnight, e.g. 23:30 to 00:30, still counts for the day it ends on.
			if (!isToday)
			{
				Calendar endTimeCal = Calendar.getInstance(Locale.GERMANY);
				endTimeCal.setTime(endTimeGmt);
				isToday = isSameDay(endTimeCal, dayTimeCal);
			}
		}
		return isToday;
	}

	public EPGItem mergeWith(EPGItem source)
	{
		// Overwrites the four detail fields even when source holds null, and returns this for
		// chaining.
		imageUrl = source.getImageUrl();
		info = source.getInfo();
		copyright = source.getCopyright();
		videoLink = source.getVideoLink();
		return this;
	}

	public EPGItem undoMerge()
	{
		imageUrl = null;
		info = null;
		copyright = null;
		videoLink = null;
		return this;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(id);
		out.writeString(eventId);
		out.writeString(imageUrl);
		out.writeString(title);
		out.writeString(subTitle);
		out.writeString(info);
		out.writeString(copyright);
		out.writeString(videoLink);
		out.writeLong(startTime.getTime());
		out.writeLong(endTime.getTime());
		out.writeString(label);
	}

	/**
	 * Two calendars are on the same day when era, year and day of year all match; a null calendar
	 * gives false.
	 */
	private boolean isSameDay(Calendar startTime, Calendar dayTime)
	{
		boolean result = true;
		if (startTime != null && dayTime != null)
		{
			if (startTime.get(Calendar.ERA) != dayTime.get(Calendar.ERA) || startTime.get(Calendar.YEAR) != dayTime.get(Calendar.YEAR)
					|| startTime.get(Calendar.DAY_OF_YEAR) != dayTime.get(Calendar.DAY_OF_YEAR))
			{
				result = false;
			}
		}
		else
		{
			result = false;
		}
		return result;
	}

	/**
	 * Bundles an item with a channel identifier and a reminder flag in public fields, with no
	 * behavior of its own.
	 */
	public static class EPGUpdateItem
	{
		public EPGItem item;
		public String channelIdentifier;
		public boolean hasReminder;
	}

	public static class EPGItemCreator implements Parcelable.Creator<EPGItem>
	{
		@Override
		public EPGItem createFromParcel(Parcel source)
		{
			return new EPGItem(source);
		}

		@Override
		public EPGItem[] newArray(int size)
		{
			return new EPGItem[size];
		}

	}
}
