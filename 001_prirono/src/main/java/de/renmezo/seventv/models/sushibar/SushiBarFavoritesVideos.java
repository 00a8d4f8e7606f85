/*
 * A SushiBar variant with no state of its own; the Parcel constructor only passes the parcel up to
 * AbsBatchList. A separate CREATOR is declared because Android looks up CREATOR by class, and the
 * inherited one would rebuild a plain SushiBar.
 */
package de.renmezo.seventv.models.sushibar;

import android.os.Parcel;
import android.os.Parcelable;

public class SushiBarFavoritesVideos extends SushiBar
{
	public static final SushiBarFavoritesVideosCreator CREATOR = new SushiBarFavoritesVideosCreator();

	public static class SushiBarFavoritesVideosCreator implements Parcelable.Creator<SushiBarFavoritesVideos>
	{
		@Override
		public SushiBarFavoritesVideos createFromParcel(Parcel in) {
			return new SushiBarFavoritesVideos(in);
		}

		@Override
		public SushiBarFavoritesVideos[] newArray(int size) {
			return new SushiBarFavoritesVideos[size];
		}
	}

	public SushiBarFavoritesVideos() {}

	public SushiBarFavoritesVideos(Parcel parcel) {
		super(parcel);
	}
}
