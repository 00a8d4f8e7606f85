/*
 * A VideoItem subtype with no added fields, so its JSON mapping, sanitize and parcel layout are
 * all VideoItem's. Its CREATOR exists so that a parcelled instance comes back as a VideoItemLarge.
 */
package de.renmezo.seventv.models.videoitem;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoItemLarge extends VideoItem
{
	public static class VideoItemLargeCreator implements Parcelable.Creator<VideoItemLarge>
	{
		@Override
		public VideoItemLarge createFromParcel(Parcel in) {
			return new VideoItemLarge(in);
		}

		@Override
		public VideoItemLarge[] newArray(int size) {
			return new VideoItemLarge[size];
		}
	}

	public static final VideoItemLargeCreator CREATOR = new VideoItemLargeCreator();

	public VideoItemLarge() {}

	public VideoItemLarge(Parcel parcel) {
		super(parcel);
	}

	/**
	 * Writes nothing beyond VideoItem.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}
}
