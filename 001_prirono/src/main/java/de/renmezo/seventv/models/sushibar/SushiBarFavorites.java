/*
 * A SushiBar subtype that carries nothing extra and reads and writes the AbsBatchList parcel
 * format. Its CREATOR exists so that a parcelled instance comes back as a SushiBarFavorites
 * instead of a bare SushiBar.
 */
package de.renmezo.seventv.models.sushibar;

import android.os.Parcel;
import android.os.Parcelable;

public class SushiBarFavorites extends SushiBar
{
	public static final SushiBarFavoritesCreator CREATOR = new SushiBarFavoritesCreator();

	public static class SushiBarFavoritesCreator implements Parcelable.Creator<SushiBarFavorites>
	{
		@Override
		public SushiBarFavorites createFromParcel(Parcel in) {
			return new SushiBarFavorites(in);
		}

		@Override
		public SushiBarFavorites[] newArray(int size) {
			return new SushiBarFavorites[size];
		}
	}

	public SushiBarFavorites() {}

	public SushiBarFavorites(Parcel parcel) {
		super(parcel);
	}
}
