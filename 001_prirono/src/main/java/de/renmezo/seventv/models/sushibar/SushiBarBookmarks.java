/*
 * A SushiBar variant that adds no state and keeps the SushiBar parcel format. Its own CREATOR
 * makes unparcelling return a SushiBarBookmarks rather than the plain SushiBar that the inherited
 * CREATOR field would build.
 */
package de.renmezo.seventv.models.sushibar;

import android.os.Parcel;
import android.os.Parcelable;

public class SushiBarBookmarks extends SushiBar
{
	public static final SushiBarBookmarksCreator CREATOR = new SushiBarBookmarksCreator();

	public static class SushiBarBookmarksCreator implements Parcelable.Creator<SushiBarBookmarks>
	{
		@Override
		public SushiBarBookmarks createFromParcel(Parcel in) {
			return new SushiBarBookmarks(in);
		}

		@Override
		public SushiBarBookmarks[] newArray(int size) {
			return new SushiBarBookmarks[size];
		}
	}

	public SushiBarBookmarks() {}

	public SushiBarBookmarks(Parcel parcel) {
		super(parcel);
	}
}
