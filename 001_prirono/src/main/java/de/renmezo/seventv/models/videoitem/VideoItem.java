/*
 * Models one video entry that Jackson reads from JSON and that travels between Android components
 * as a Parcelable. Jackson maps keys such as image_url and video_title onto the fields and skips
 * unknown keys. sanitize reports whether the entry is usable. The Parcel constructor must read the
 * fields in the same order writeToParcel writes them, after the ScreenObject part, and subclasses
 * extend this layout by appending their own fields.
 */
package de.renmezo.seventv.models.videoitem;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import de.renmezo.seventv.models.FormatIdItem;
import de.renmezo.seventv.models.ScreenObject;
import de.renmezo.seventv.models.VideoDetailItem;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoItem extends ScreenObject implements VideoDetailItem, FormatIdItem
{
	public static class VideoItemCreator implements Parcelable.Creator<VideoItem>
	{
		@Override
		public VideoItem createFromParcel(Parcel in) {
			return new VideoItem(in);
		}

		@Override
		public VideoItem[] newArray(int size) {
			return new VideoItem[size];
		}
	}

	public static final VideoItemCreator CREATOR = new VideoItemCreator();

	@JsonProperty("image_url")
	private String imgUrl;

	/**
	 * Protected so that subclasses such as VideoItemLive can parse it directly.
	 */
	@JsonProperty("label")
	protected String label;

	@JsonProperty("publishing_date")
	private String publishingDate;

	@JsonProperty("video_title")
	private String videoTitle;

	@JsonProperty("link")
	private String link;

	/**
	 * The list is created here so that readList in the Parcel constructor has a list to append to.
	 * Field initialisers run after super(parcel) and before the rest of that constructor.
	 */
	@JsonProperty("channel_reference")
	private List<String> channelReference = new ArrayList<>();

	@JsonProperty("duration")
	private float duration;

	/**
	 * Stays at -1 until setInitialStartPosition or the parcel supplies a value.
	 */
	private float initialStartPosition = -1;

	@Override
	public List<String> getChannelReference() {
		return channelReference;
	}

	public void setChannelReference(List<String> channelReference) {
		this.channelReference = channelReference;
	}

	public float getDuration() {
		return duration;
	}

	/**
	 * @return Video duration in ms.
	 */
	public int getDurationInMs() {
		return (int) getDuration() * 1000;
	}

	/**
	 * Always null, and none of the subclasses shown override it.
	 */
	@Override
	public String getFormatId() {
		return null;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	/**
	 * None of the subclasses shown override this, so they also report VideoItem.class.
	 */
	@Override
	public Class<?> getItemType() {
		return VideoItem.class;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getPublishingDate() {
		return publishingDate;
	}

	@Override
	public String getVideoTitle() {
		return videoTitle;
	}

	@Override
	public void setVideoTitle(String videoTitle) {
		this.videoTitle = videoTitle;
	}

	/**
	 * TextUtils.isEmpty treats null as empty, so an entry passes only when it has both a non-empty
	 * image URL and a non-empty link.
	 */
	@Override
	public boolean sanitize() {
		return !TextUtils.isEmpty(imgUrl) && !TextUtils.isEmpty(link);
	}

	public void setPublishingDate(String publishingDate) {
		this.publishingDate = publishingDate;
	}

	public void setInitialStartPosition(float initialStartPosition) {
		this.initialStartPosition = initialStartPosition;
	}

	public float getInitialStartPosition() {
		return initialStartPosition;
	}

	public VideoItem() {}

	public VideoItem(Parcel parcel) {
		super(parcel);
		label = parcel.readString();
		imgUrl = parcel.readString();
		publishingDate = parcel.readString();
		videoTitle = parcel.readString();
		link = parcel.readString();
		parcel.readList(channelReference, getClass().getClassLoader());
		duration = parcel.readFloat();
		initialStartPosition = parcel.readFloat();
	}

	/**
	 * The write order must match the Parcel constructor field for field. That order starts with
	 * label, so it differs from the order the fields are declared in.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(label);
		dest.writeString(imgUrl);
		dest.writeString(publishingDate);
		dest.writeString(videoTitle);
		dest.writeString(link);
		dest.writeList(channelReference);
		dest.writeFloat(duration);
		dest.writeFloat(initialStartPosition);
	}
}
