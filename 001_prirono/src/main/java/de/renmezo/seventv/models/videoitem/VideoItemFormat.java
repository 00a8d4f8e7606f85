/*
 * A VideoItem variant that adds no fields and overrides only the parcel hooks, which just
 * delegate. getFormatId therefore still returns null. Its own CREATOR makes unparcelling yield a
 * VideoItemFormat.
 */
package de.renmezo.seventv.models.videoitem;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoItemFormat extends VideoItem
{
	public static class VideoItemFormatCreator implements Parcelable.Creator<VideoItemFormat>
	{
		@Override
		public VideoItemFormat createFromParcel(Parcel in) {
			return new VideoItemFormat(in);
		}

		@Override
		public VideoItemFormat[] newArray(int size) {
			return new VideoItemFormat[size];
		}
	}

	public static final VideoItemFormatCreator CREATOR = new VideoItemFormatCreator();

	public VideoItemFormat() {}

	/**
	 * The layout read here is exactly VideoItem's.
	 */
	public VideoItemFormat(Parcel parcel) {
		super(parcel);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}
}
