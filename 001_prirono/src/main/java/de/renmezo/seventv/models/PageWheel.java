/*
 * A ScreenObject whose child objects are addressed by position, with the selected position read
 * from JSON; sanitize passes only once that index is zero or more.
 */
package de.renmezo.seventv.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class PageWheel extends ScreenObject
{

	/**
	 * The -1 default makes sanitize fail when the JSON gives no index.
	 */
	@JsonProperty("selected_screen_object_index")
	private int selectedIndex = -1;

	public PageWheel()
	{
		super();
	}

	public PageWheel(Parcel in)
	{
		super(in);

		selectedIndex = in.readInt();
	}

	/**
	 * Returns null for a missing or empty list; otherwise an index outside 0 to size - 1 throws
	 * IndexOutOfBoundsException, e.g. index 3 of three objects.
	 */
	public ScreenObject getItem(int index)
	{
		List<ScreenObject> objects = getScreenObjects();

		if (objects != null && objects.size() != 0)
		{
			return objects.get(index);
		}
		else
		{
			return null;
		}
	}

	public int getSelectedIndex()
	{
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex)
	{
		this.selectedIndex = selectedIndex;
	}

	@Override
	public boolean sanitize()
	{

		if (selectedIndex < 0)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	public int size()
	{
		List<ScreenObject> objects = getScreenObjects();

		if (objects != null && objects.size() != 0)
		{
			return objects.size();
		}
		else
		{
			return 0;
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		// Written after the parent's fields, matching the read order in the Parcel constructor.
		dest.writeInt(selectedIndex);
	}

	public static class PageWheelCreator implements Parcelable.Creator<PageWheel>
	{
		@Override
		public PageWheel createFromParcel(Parcel source)
		{
			return new PageWheel(source);
		}

		@Override
		public PageWheel[] newArray(int size)
		{
			return new PageWheel[size];
		}
	}

	public static final PageWheelCreator CREATOR = new PageWheelCreator();
}
