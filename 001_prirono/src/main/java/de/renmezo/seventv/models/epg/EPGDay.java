/*
 * Models one day of a channel's guide, filled by Jackson from the title, epg_date and epg_items
 * keys. It is passed between Android components as a Parcelable, so its writer and its Parcel
 * constructor must keep the same field order. isToday checks the stored date string against the
 * current day.
 */
package de.renmezo.seventv.models.epg;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EPGDay implements Parcelable
{
	@JsonProperty("title")
	private String title;
	
	@JsonProperty("epg_date")
	private String date;
	
	@JsonProperty("epg_items")
	private ArrayList<EPGItem> epgItems;
	
	public static final EPGDayCreator CREATOR = new EPGDayCreator();
	
	private static final String DATE_FORMAT_YYYY_MM_DD = "yyyy-MM-dd";
	
	public EPGDay(Parcel in)
	{
		// Reads date and then items, mirroring writeToParcel; title is not part of the parcel, so
		// it is null on a rebuilt instance.
		date = in.readString();
		epgItems = new ArrayList<EPGItem>();
		in.readList(epgItems, this.getClass().getClassLoader());
	}
	
	public EPGDay()
	{
		
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	public String getDate()
	{
		return date;
	}

	public void setDate(String date)
	{
		this.date = date;
	}

	public ArrayList<EPGItem> getEpgItems()
	{
		return epgItems;
	}

	public void setEpgItems(ArrayList<EPGItem> epgItems)
	{
		this.epgItems = epgItems;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}
	
	/**
	 * Formats the current moment as yyyy-MM-dd in the default time zone and compares it with date,
	 * ignoring case, so date must use exactly that pattern and must be non-null, or the call
	 * throws.
	 */
	public boolean isToday()
	{
		SimpleDateFormat today = new SimpleDateFormat(DATE_FORMAT_YYYY_MM_DD, Locale.GERMANY);
		String todayString = today.format(new Date());
		return date.equalsIgnoreCase(todayString);
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(date);
		out.writeList(epgItems);
		
	}
	
	public static class EPGDayCreator implements Parcelable.Creator<EPGDay>
	{
		@Override
		public EPGDay createFromParcel(Parcel source)
		{
			return new EPGDay(source);
		}

		@Override
		public EPGDay[] newArray(int size)
		{
			return new EPGDay[size];
		}
		
	}
}
