/*
 * Model for one format entry (title, id, link, image URL and channel references) that Jackson
 * fills from JSON and Android passes between components as a Parcelable. The Parcel constructor
 * and writeToParcel must keep the same field order: ScreenObject's fields first, then imgUrl, link
 * and the channel list. compareTo gives a German, locale-aware title order with untitled items
 * last. The nested FormatItems holds the "screen_objects" list and can return a sorted copy of it.
 */
package de.renmezo.seventv.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.selsavik.android.lib.datadownloading.model.SanitizableModel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FormatItem extends ScreenObject implements FormatIdItem, Comparable<FormatItem> {

	/**
	 * Android calls this creator to rebuild a FormatItem from a Parcel, and it goes through the
	 * Parcel constructor below.
	 */
	public static final FormatItemCreator CREATOR = new FormatItemCreator();

	@JsonProperty("link")
	private String link;

	@JsonProperty("channel_reference")
	private List<String> channelReference = new ArrayList<String>();

	@JsonProperty("image_url")
	private String imgUrl;

	public FormatItem() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so both methods must change
	 * together or every later field is misread. readList appends to the list made at field
	 * initialisation, so the restored list holds only the parcelled entries.
	 */
	public FormatItem(Parcel source) {
		super(source);
		imgUrl = source.readString();
		link = source.readString();

		source.readList(channelReference, getClass().getClassLoader());
	}

	/**
	 * Returns null when id is null or empty, so callers must check the result; title and link may
	 * be null. For example, ("News", "", "x") gives null, while ("News", "7", null) gives an item
	 * with no link.
	 */
	static public FormatItem createFormatItem(String title, String id, String link) {
		FormatItem item = null;
		if (!TextUtils.isEmpty(id)) {
			item = new FormatItem();
			item.setTitle(title);
			item.setId(id);
			item.setLink(link);
		}
		return item;
	}

	/**
	 * A null screen gives null, and otherwise the item copies the screen's title and id. The link
	 * is always null here, so sanitize rejects such an item.
	 */
	static public FormatItem createFormatItemForScreen(Screen screen) {
		FormatItem item = null;
		if (screen != null) {
			item = createFormatItem(screen.getTitle(), screen.getId(), null);
		}
		return item;
	}

	/**
	 * Untitled items sort after titled ones, and two untitled items compare equal. Two titled
	 * items use a German Collator at TERTIARY strength, so case and accent differences also affect
	 * the order. A new Collator is built on every call, and a null argument throws because
	 * another.getTitle() is called at once.
	 */
	@Override
	public int compareTo(FormatItem another) {
		if (TextUtils.isEmpty(another.getTitle()) && TextUtils.isEmpty(this.getTitle())) {
			return 0;
		}
		if (TextUtils.isEmpty(this.getTitle())) {
			return 1;
		}
		// Returns -1 here, so a titled item ranks before an untitled "another" from this side.
		if (TextUtils.isEmpty(another.getTitle())) {
			return -1;
		}
		final Collator germanCollator = Collator.getInstance(Locale.GERMANY);
		germanCollator.setStrength(Collator.TERTIARY);
		return germanCollator.compare(this.getTitle(), another.getTitle());
	}

	@Override
	public List<String> getChannelReference() {
		return channelReference;
	}

	public void setChannelReference(List<String> channelReference) {
		this.channelReference = channelReference;
	}

	@Override
	public String getFormatId() {
		return getId();
	}

	public String getImageUrl() {
		return imgUrl;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	/**
	 * Rejects an item with an empty link before ScreenObject's own checks run.
	 */
	@Override
	public boolean sanitize() {
		if (TextUtils.isEmpty(link)) {
			return false;
		}
		return super.sanitize();
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	@Override
	public String toString() {
		return "Format: " + getTitle();
	}

	/**
	 * The write order must mirror the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(imgUrl);
		dest.writeString(link);
		dest.writeList(channelReference);
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	static public class FormatItems extends SanitizableModel implements Parcelable {

		public static final FormatItemsCreator CREATOR = new FormatItemsCreator();

		@JsonProperty("screen_objects")
		private List<FormatItem> formatItems = new ArrayList<FormatItem>();

		public FormatItems() {
		}

		/**
		 * Fills the initial empty list from the parcel, in the order writeToParcel wrote it.
		 */
		public FormatItems(Parcel source) {
			source.readList(formatItems, getClass().getClassLoader());
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public List<FormatItem> getFormatItems() {
			return formatItems;
		}

		/**
		 * Sorts a new list with compareTo, so the stored list keeps its order; the copy holds the
		 * same item objects. A null list is returned as null.
		 */
		public List<FormatItem> getSortedFormatItems() {
			if (formatItems == null) {
				return formatItems;
			} else {
				ArrayList<FormatItem> sortedList = new ArrayList<FormatItem>();
				sortedList.addAll(formatItems);
				Collections.sort(sortedList);
				return sortedList;
			}
		}

		public void setFormatItems(List<FormatItem> formatItems) {
			this.formatItems = formatItems;
		}

		@Override
		public boolean sanitize() {
			// Any non-null list passes, even an empty one; a null list fails.
			return formatItems != null;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeList(formatItems);
		}

		public static class FormatItemsCreator implements Creator<FormatItems> {

			@Override
			public FormatItems createFromParcel(Parcel source) {
				return new FormatItems(source);
			}

			@Override
			public FormatItems[] newArray(int size) {
				return new FormatItems[size];
			}
		}
	}

	/**
	 * Creator used when a plain FormatItem is read back from a Parcel.
	 */
	public static class FormatItemCreator implements Creator<FormatItem> {

		@Override
		public FormatItem createFromParcel(Parcel source) {
			return new FormatItem(source);
		}

		@Override
		public FormatItem[] newArray(int size) {
			return new FormatItem[size];
		}
	}
}
