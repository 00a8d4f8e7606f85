/*
 * Holds one channel's program guide as Jackson parses it: a detail URL and a list of EPGDay
 * entries, with unknown JSON keys ignored. writeToParcel writes the URL and then the day list, and
 * the Parcel constructor reads them back in that same order, so the two must change together.
 * CREATOR lets Android rebuild instances from a parcel.
 */
package de.renmezo.seventv.models.epg;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EPGChannel implements Parcelable
{

	@JsonProperty("fetch_epg_detail_url")
	private String detailUrl;
	
	@JsonProperty("epg_days")
	private ArrayList<EPGDay> epgDays;
	
	public static final EPGChannelCreator CREATOR = new EPGChannelCreator();
	
	public EPGChannel()
	{
		
	}
	
	public EPGChannel(Parcel in)
	{
		detailUrl = in.readString();
		epgDays = new ArrayList<EPGDay>();
		// Elements are rebuilt with this class's loader, which must also be able to load EPGDay.
		in.readList(epgDays, this.getClass().getClassLoader());
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public String getDetailUrl()
	{
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl)
	{
		this.detailUrl = detailUrl;
	}

	public ArrayList<EPGDay> getEpgDays()
	{
		return epgDays;
	}

	public void setEpgDays(ArrayList<EPGDay> epgDays)
	{
		this.epgDays = epgDays;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(detailUrl);
		out.writeList(epgDays);		
	}
	
	public static class EPGChannelCreator implements Parcelable.Creator<EPGChannel>
	{
		@Override
		public EPGChannel createFromParcel(Parcel source)
		{
			return new EPGChannel(source);
		}

		@Override
		public EPGChannel[] newArray(int size)
		{
			return new EPGChannel[size];
		}
		
	}
}
