/*
 * A live-TV entry that adds a station id from the stationID key and works out how far the current
 * programme has run. getProgressInPercent parses the inherited label as a start and end time. It
 * asks getEndTimeCalendar whether the end falls on the next day, then divides elapsed time by
 * total time. The station id is appended to the parcel after the VideoItem fields.
 */
package de.renmezo.seventv.models.videoitem;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.renmezo.seventv.ui.DateFormatUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoItemLive extends VideoItem
{
	public static class VideoItemLiveCreator implements Parcelable.Creator<VideoItemLive>
	{
		@Override
		public VideoItemLive createFromParcel(Parcel in) {
			return new VideoItemLive(in);
		}

		@Override
		public VideoItemLive[] newArray(int size) {
			return new VideoItemLive[size];
		}
	}

	public static final VideoItemLiveCreator CREATOR = new VideoItemLiveCreator();

	@JsonProperty("stationID")
	private String stationId;

	/**
	 * @return the progress of the live programme as a fraction between 0 and 1,
	 * parsed from a label of the form "HH:mm - HH:mm"
	 */
	public float getProgressInPercent() {

		if (label instanceof String && (label instanceof String && !TextUtils.isEmpty(label))) {
			String timeText = label;
			// Stays 0 when the label has no dash-separated pair, when either time lacks a colon,
			// or when the hours fail to parse.
			float progress = 0;
			timeText = timeText.replace(" ", "");

			String[] times = timeText.split("-");
			if (times.length >= 2) {

				Calendar now = Calendar.getInstance(Locale.GERMANY);

				String timeStart = times[0];
				String timeEnd = times[1];

				String[] tS = timeStart.split(":");
				String[] tSnd = timeEnd.split(":");

				if (tS.length >= 2 && tSnd.length >= 2) {

					// Returns now itself for a same-day programme, and a new next-day calendar
					// when the start hour exceeds the end hour. The identity test calendarSend !=
					// now depends on this.
					Calendar calendarSend = getEndTimeCalendar(now, tS, tSnd);
					if (calendarSend != null) {
						Calendar calendarStart = now;
						// Past midnight but before today's end time, the programme started yesterday.
						if (calendarSend != now) {
							Date endToday = DateFormatUtils.parseDate(DateFormatUtils.formatLocalDateTime(now, timeEnd), "yyyy-MM-dd'T'HH:mm:ss");
							if (now.getTime().before(endToday)) {
								calendarStart = Calendar.getInstance(Locale.GERMANY);
								calendarStart.add(Calendar.DATE, -1);
								calendarSend = now;
							}
						}
						// For "23:00 - 01:00" at 23:30, the span runs from today 23:00 to tomorrow
						// 01:00, giving 0.5 of 2 hours, or 0.25. At 00:30 it runs from yesterday
						// 23:00 to today 01:00, giving 1.5 of 2 hours, or 0.75.
						final String startDateStr = DateFormatUtils.formatLocalDateTime(calendarStart, timeStart);
						Date start = DateFormatUtils.parseDate(startDateStr, "yyyy-MM-dd'T'HH:mm:ss");
						final String endDateStr = DateFormatUtils.formatLocalDateTime(calendarSend, timeEnd);
						Date end = DateFormatUtils.parseDate(endDateStr, "yyyy-MM-dd'T'HH:mm:ss");

						// Once the end has passed, the result is capped at 1.
						if (now.getTime().after(end)) return 1;

						long timeDiff = (end.getTime() - start.getTime());

						long tmp = now.getTimeInMillis() - start.getTime();
						if (tmp > timeDiff)
							return 1;

						progress = ((float) tmp) / ((float) timeDiff);
					}
				}
			}
			return progress;

		} else
			return 0;
	}

	/**
	 * Returns a calendar for tomorrow if the programme ends after midnight,
	 * otherwise the given calendar; null if the hours cannot be parsed.
	 */
	protected Calendar getEndTimeCalendar(Calendar calendar, String[] tS, String[] tSnd) {
		Calendar calendarSend;
		try {
			calendarSend = calendar;
			// Only the hours are compared, as integers, so "23:00" against "01:00" moves the end
			// to tomorrow. Minutes are not parsed here.
			if (Integer.parseInt(tS[0]) > Integer.parseInt(tSnd[0])) {
				calendarSend = Calendar.getInstance(Locale.GERMANY);
				calendarSend.add(Calendar.DATE, 1);
			}
		}
		catch (NumberFormatException e) {
			DebugingUtils.e(getClass().getSimpleName(), "Video live item date parsing error");
			// A null result makes getProgressInPercent leave the progress at 0.
			return null;
		}
		return calendarSend;
	}

	public String getStationId() {
		return stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	/**
	 * Returns the inherited title, not the video_title value that VideoItem stores.
	 */
	@Override
	public String getVideoTitle() {
		return getTitle();
	}

	@Override
	public boolean sanitize() {
		return super.sanitize();
	}

	public VideoItemLive() {}

	public VideoItemLive(Parcel parcel) {
		super(parcel);
		stationId = parcel.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(stationId);
	}
}
