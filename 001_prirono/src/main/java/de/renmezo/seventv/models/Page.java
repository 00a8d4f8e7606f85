/*
 * A ScreenObject subtype that parcels exactly like its parent and always passes sanitize, whatever
 * its content.
 */
package de.renmezo.seventv.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Page extends ScreenObject
{

	public Page(Parcel in)
	{
		super(in);
	}

	public Page()
	{
		super();
	}

	@Override
	public boolean sanitize()
	{
		return true;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
	}

	public static class PageCreator implements Parcelable.Creator<Page>
	{
		@Override
		public Page createFromParcel(Parcel source)
		{
			return new Page(source);
		}

		@Override
		public Page[] newArray(int size)
		{
			return new Page[size];
		}
	}

	/**
	 * Lets unparcelling produce a Page rather than a plain ScreenObject.
	 */
	public static final PageCreator CREATOR = new PageCreator();
}
