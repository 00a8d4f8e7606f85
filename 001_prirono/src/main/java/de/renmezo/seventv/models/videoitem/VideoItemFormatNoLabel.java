/*
 * A VideoItemFormat subtype with no fields of its own. Jackson skips unknown keys, and the parcel
 * layout is the VideoItem one, read and written through the superclass chain.
 */
package de.renmezo.seventv.models.videoitem;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Declares a CREATOR of its own, so unparcelling yields a VideoItemFormatNoLabel.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoItemFormatNoLabel extends VideoItemFormat
{
	public static class VideoItemFormatNoLabelCreator implements Parcelable.Creator<VideoItemFormatNoLabel>
	{
		@Override
		public VideoItemFormatNoLabel createFromParcel(Parcel in) {
			return new VideoItemFormatNoLabel(in);
		}

		@Override
		public VideoItemFormatNoLabel[] newArray(int size) {
			return new VideoItemFormatNoLabel[size];
		}
	}

	public static final VideoItemFormatNoLabelCreator CREATOR = new VideoItemFormatNoLabelCreator();

	public VideoItemFormatNoLabel() {}

	/**
	 * Passes straight to VideoItemFormat, which in turn reads only the VideoItem fields.
	 */
	public VideoItemFormatNoLabel(Parcel parcel) {
		super(parcel);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}
}
