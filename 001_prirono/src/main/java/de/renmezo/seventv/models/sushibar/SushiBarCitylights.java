/*
 * A SushiBar variant with no added fields, so its parcel layout is AbsBatchList's. Declaring its
 * own CREATOR keeps the concrete type when unparcelling; without it, the inherited field would
 * produce a plain SushiBar.
 */
package de.renmezo.seventv.models.sushibar;

import android.os.Parcel;
import android.os.Parcelable;

public class SushiBarCitylights extends SushiBar
{
	public static final SushiBarCitylightsCreator CREATOR = new SushiBarCitylightsCreator();

	public static class SushiBarCitylightsCreator implements Parcelable.Creator<SushiBarCitylights>
	{
		@Override
		public SushiBarCitylights createFromParcel(Parcel in) {
			return new SushiBarCitylights(in);
		}

		@Override
		public SushiBarCitylights[] newArray(int size) {
			return new SushiBarCitylights[size];
		}
	}

	public SushiBarCitylights() {}

	public SushiBarCitylights(Parcel parcel) {
		super(parcel);
	}
}
