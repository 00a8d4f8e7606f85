/*
 * A ScreenObject with an extra view index from "view_index" that defaults to 0, parcelled after
 * the parent's fields, plus a header entry type for video detail lists.
 */
package de.renmezo.seventv.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendationItemList extends ScreenObject
{

	public RecommendationItemList()
	{
		super();
	}

	public RecommendationItemList(Parcel in)
	{
		super(in);
		viewIndex = in.readInt();
	}

	@JsonProperty("view_index")
	private int viewIndex;

	public int getViewIndex()
	{
		return viewIndex;
	}

	public void setViewIndex(final int viewIndex)
	{
		this.viewIndex = viewIndex;
	}

	@Override
	public boolean sanitize()
	{
		// Applies exactly the parent's check; the view index is not validated.
		return super.sanitize();
	}

	/**
	 * A plain title entry that reports its own class as item type, so code holding mixed
	 * VideoDetailItem values can pick out headers.
	 */
	public static class HeaderItem implements VideoDetailItem
	{

		private String title;

		public HeaderItem(String title)
		{
			this.title = title;
		}

		@Override
		public Class<?> getItemType()
		{
			return HeaderItem.class;
		}

		public String getTitle()
		{
			return this.title;
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		// Must stay after the parent's fields, where the Parcel constructor reads it.
		dest.writeInt(viewIndex);
	}

	public static class RecommendationItemListCreator implements Parcelable.Creator<RecommendationItemList>
	{
		@Override
		public RecommendationItemList createFromParcel(Parcel source)
		{
			return new RecommendationItemList(source);
		}

		@Override
		public RecommendationItemList[] newArray(int size)
		{
			return new RecommendationItemList[size];
		}
	}

	public static final RecommendationItemListCreator CREATOR = new RecommendationItemListCreator();
}
