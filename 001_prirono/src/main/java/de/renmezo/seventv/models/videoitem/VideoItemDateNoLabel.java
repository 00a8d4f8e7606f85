/*
 * A VideoItemDate variant with no fields of its own. sanitize, parcel reading and parcel writing
 * all defer to VideoItemDate, so its parcel layout is identical. Its own CREATOR makes
 * unparcelling yield this subclass.
 */
package de.renmezo.seventv.models.videoitem;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoItemDateNoLabel extends VideoItemDate
{
	public static class VideoItemDateNoLabelCreator implements Parcelable.Creator<VideoItemDateNoLabel>
	{
		@Override
		public VideoItemDateNoLabel createFromParcel(Parcel in) {
			return new VideoItemDateNoLabel(in);
		}

		@Override
		public VideoItemDateNoLabel[] newArray(int size) {
			return new VideoItemDateNoLabel[size];
		}
	}

	public static final VideoItemDateNoLabelCreator CREATOR = new VideoItemDateNoLabelCreator();

	@Override
	public boolean sanitize() {
		return super.sanitize();
	}

	public VideoItemDateNoLabel() {}

	/**
	 * Reads the VideoItemDate layout unchanged, matching the inherited write.
	 */
	public VideoItemDateNoLabel(Parcel parcel) {
		super(parcel);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}
}
