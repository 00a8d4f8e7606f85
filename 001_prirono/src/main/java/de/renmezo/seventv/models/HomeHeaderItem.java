/*
 * Screen object for a home header entry, with label, link, subtitle, image URL and social counter,
 * read from JSON and parcelled after ScreenObject's fields.
 */
package de.renmezo.seventv.models;

import android.os.Parcel;
import android.text.TextUtils;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HomeHeaderItem extends ScreenObject {

	public static final HomeHeaderItemCreator CREATOR = new HomeHeaderItemCreator();

	@JsonProperty("label")
	private String label;

	@JsonProperty("link")
	private String link;

	@JsonProperty("subtitle")
	private String subtitle;

	@JsonProperty("image_url")
	private String imgUrl;

	/**
	 * Kept as a String, so no numeric parsing happens in this class.
	 */
	@JsonProperty("social_counter")
	private String socialCounter;

	public HomeHeaderItem() {
	}

	/**
	 * Order is subtitle, label, imgUrl, link, socialCounter, which is not the field declaration
	 * order. writeToParcel must keep this same sequence.
	 */
	public HomeHeaderItem(Parcel source) {
		super(source);
		subtitle = source.readString();
		label = source.readString();
		imgUrl = source.readString();
		link = source.readString();
		socialCounter = source.readString();
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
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

	public String getSocialCounter() {
		return socialCounter;
	}

	public void setSocialCounter(String socialCounter) {
		this.socialCounter = socialCounter;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	/**
	 * Needs both imgUrl and link to be non-empty, and does not call ScreenObject's sanitize. A
	 * null label, subtitle or counter is accepted.
	 */
	@Override
	public boolean sanitize() {
		return !(TextUtils.isEmpty(imgUrl) || TextUtils.isEmpty(link));
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(subtitle);
		dest.writeString(label);
		dest.writeString(imgUrl);
		dest.writeString(link);
		dest.writeString(socialCounter);
	}

	public static class HomeHeaderItemCreator implements Creator<HomeHeaderItem> {

		@Override
		public HomeHeaderItem createFromParcel(Parcel source) {
			return new HomeHeaderItem(source);
		}

		@Override
		public HomeHeaderItem[] newArray(int size) {
			return new HomeHeaderItem[size];
		}
	}

}
