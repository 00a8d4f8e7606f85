/*
 * A Parcelable list model with no fields of its own: its Parcel constructor and writeToParcel both
 * hand off to AbsBatchList, and CREATOR rebuilds instances through that constructor.
 */
package de.renmezo.seventv.models.sushibar;

import android.os.Parcel;
import android.os.Parcelable;

import de.renmezo.seventv.models.AbsBatchList;

public class SushiBar extends AbsBatchList
{
	public static final SushiBarCreator CREATOR = new SushiBarCreator();

	public static class SushiBarCreator implements Parcelable.Creator<SushiBar>
	{
		@Override
		public SushiBar createFromParcel(Parcel in) {
			return new SushiBar(in);
		}

		@Override
		public SushiBar[] newArray(int size) {
			return new SushiBar[size];
		}
	}

	public SushiBar() {}

	public SushiBar(Parcel parcel) {
		super(parcel);
	}

	/**
	 * Writes nothing beyond AbsBatchList, so the subclasses that add no fields share this exact
	 * parcel layout.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}
}
