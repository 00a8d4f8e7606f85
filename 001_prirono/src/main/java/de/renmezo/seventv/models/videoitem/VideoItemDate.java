/*
 * Extends VideoItem with a start value and a description taken from JSON, and appends both to the
 * parcel after the VideoItem fields. The nested VideoDateItems holds the list found under
 * screen_objects and offers a lookup by id.
 */
package de.renmezo.seventv.models.videoitem;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import net.selsavik.android.lib.datadownloading.model.SanitizableModel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoItemDate extends VideoItem
{
	public static class VideoItemDateCreator implements Parcelable.Creator<VideoItemDate>
	{
		@Override
		public VideoItemDate createFromParcel(Parcel in) {
			return new VideoItemDate(in);
		}

		@Override
		public VideoItemDate[] newArray(int size) {
			return new VideoItemDate[size];
		}
	}

	public static final VideoItemDateCreator CREATOR = new VideoItemDateCreator();

	@JsonProperty("start")
	private String start;

	@JsonProperty("description")
	private String description;

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class VideoDateItems extends SanitizableModel
	{
		/**
		 * sanitize accepts the wrapper whenever this list is non-null, so an empty list still
		 * passes.
		 */
		@JsonProperty("screen_objects")
		private ArrayList<VideoItemDate> videoItems = new ArrayList<>();

		public ArrayList<VideoItemDate> getVideoItemsList() {
			return videoItems;
		}

		@Override
		public boolean sanitize() {
			return videoItems != null;
		}

		/**
		 * A linear scan that returns the first item whose getId equals videoId. It returns null
		 * when videoId is null or empty or when no item matches. list must be non-null whenever
		 * videoId is set. Because equals is called on videoId, items with a null id are simply
		 * passed over.
		 */
		public static VideoItemDate findItemById(ArrayList<VideoItemDate> list, final String videoId) {
			if (!TextUtils.isEmpty(videoId)) {
				for (VideoItemDate item : list) {
					if (videoId.equals(item.getId())) {
						return item;
					}
				}
			}

			return null;
		}
	}

	public String getDescription() {
		return description;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	@Override
	public boolean sanitize() {
		return super.sanitize();
	}

	public VideoItemDate() {}

	public VideoItemDate(Parcel parcel) {
		super(parcel);
		description = parcel.readString();
		start = parcel.readString();
	}

	/**
	 * description is written before start, the same order in which the Parcel constructor reads
	 * them.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(description);
		dest.writeString(start);
	}
}
