/*
 * A SushiBar subtype that adds no fields and uses the AbsBatchList parcel layout. Its own CREATOR
 * makes unparcelling yield a SushiBarSearch and not the SushiBar that the inherited field would
 * create.
 */
package de.renmezo.seventv.models.sushibar;

import android.os.Parcel;
import android.os.Parcelable;

public class SushiBarSearch extends SushiBar
{
	public static final SushiBarSearchCreator CREATOR = new SushiBarSearchCreator();

	public static class SushiBarSearchCreator implements Parcelable.Creator<SushiBarSearch>
	{
		@Override
		public SushiBarSearch createFromParcel(Parcel in) {
			return new SushiBarSearch(in);
		}

		@Override
		public SushiBarSearch[] newArray(int size) {
			return new SushiBarSearch[size];
		}
	}

	public SushiBarSearch() {}

	public SushiBarSearch(Parcel parcel) {
		super(parcel);
	}
}
