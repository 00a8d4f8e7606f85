/*
 * Models one entry of a channel menu: title, icons, target link and link type, plus selection,
 * separator and view-type state used for display. Jackson fills the annotated fields, sanitize
 * requires a title and a link, and the screen link doubles as the item's identifier for
 * HistoryStack. Items travel through Parcels via writeToParcel, the Parcel constructor and
 * CREATOR, and can be duplicated with the copy constructor.
 */
package de.renmezo.seventv.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import de.renmezo.seventv.core.HistoryStack;

import net.selsavik.android.lib.datadownloading.model.SanitizableModel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MenuItem extends SanitizableModel implements HistoryStack.Stackable
{

	private static final String SYMBOL_DASH = "-";

	private static final String SYMBOL_UNDERSCORE = "_";

	public static final int VIEW_TYPE_MENU_ITEM = 1;

	@JsonProperty("displayName")
	protected String title;

	/**
	 * Defaults to true when the JSON has no "selectable" key.
	 */
	@JsonProperty("selectable")
	private boolean selectable = true;

	@JsonProperty("icon")
	protected String icon;

	@JsonProperty("icon_selected")
	protected String iconSelected;

	@JsonProperty("link")
	protected String screenLink;

	@JsonProperty("link_type")
	protected String linkType;

	/**
	 * Has no JSON key; it is set through setSelected and carried in the Parcel.
	 */
	private boolean selected;

	@JsonProperty("separator")
	private boolean seperator;

	/**
	 * Neither viewType nor reference is written to the Parcel, so an item rebuilt from one has
	 * VIEW_TYPE_MENU_ITEM and 0.
	 */
	private int viewType = VIEW_TYPE_MENU_ITEM;

	private int reference;

	/**
	 * Reads in the order writeToParcel writes; each boolean is one byte, 1 meaning true.
	 */
	public MenuItem(Parcel in)
	{
		title = in.readString();
		icon = in.readString();
		iconSelected = in.readString();
		screenLink = in.readString();
		selectable = in.readByte() == 1;
		selected = in.readByte() == 1;
		seperator = in.readByte() == 1;
		linkType = in.readString();
	}

	public MenuItem()
	{

	}

	/**
	 * Copies through the getters, so the title arrives already transformed: an original "Top_10"
	 * is stored as "Top-10" in the copy.
	 */
	public MenuItem(MenuItem other)
	{
		title = other.getTitle();
		icon = other.getIcon();
		iconSelected = other.getIconSelected();
		linkType = other.getLinkType();
		screenLink = other.getScreenLink();
		selectable = other.isSelectable();
		selected = other.isSelected();
		seperator = other.hasSeperator();
		viewType = other.getViewType();
		reference = other.getReference();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public String getIcon()
	{
		return icon;
	}

	public void setIcon(String icon)
	{
		this.icon = icon;
	}

	public String getIconSelected()
	{
		return iconSelected;
	}

	/**
	 * The screen link serves as the item's identity in the history stack.
	 */
	@Override
	public String getIdentifier()
	{
		return this.screenLink;
	}

	public String getLinkType()
	{
		return linkType;
	}

	public void setLinkType(final String linkType)
	{
		this.linkType = linkType;
	}

	public String getScreenLink()
	{
		return this.screenLink;
	}

	public void setScreenLink(final String screenLink)
	{
		this.screenLink = screenLink;
	}

	public String getTitle()
	{
		// Shows underscores as dashes without changing the stored title: "Top_10" reads as
		// "Top-10"; null and empty titles come back unchanged.
		return this.title != null && !TextUtils.isEmpty(this.title) && this.title.contains(SYMBOL_UNDERSCORE) ? this.title.replaceAll(SYMBOL_UNDERSCORE, SYMBOL_DASH)
				: this.title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public int getViewType()
	{
		return this.viewType;
	}

	public void setViewType(final int viewType)
	{
		this.viewType = viewType;
	}

	public boolean hasSeperator()
	{
		return seperator;
	}

	public boolean isSelectable()
	{
		return this.selectable;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	@Override
	public boolean sanitize()
	{

		// Both the raw title and the link must be non-empty; icons and link type are optional.
		if (TextUtils.isEmpty(title) || TextUtils.isEmpty(screenLink))
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	public void setSeperator(boolean seperator)
	{
		this.seperator = seperator;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(title);
		dest.writeString(icon);
		dest.writeString(iconSelected);
		dest.writeString(screenLink);
		dest.writeByte((byte) (selectable ? 1 : 0));
		dest.writeByte((byte) (selected ? 1 : 0));
		dest.writeByte((byte) (seperator ? 1 : 0));
		dest.writeString(linkType);
	}

	public static class MenuItemCreator implements Parcelable.Creator<MenuItem>
	{
		@Override
		public MenuItem createFromParcel(Parcel source)
		{
			return new MenuItem(source);
		}

		@Override
		public MenuItem[] newArray(int size)
		{
			return new MenuItem[size];
		}
	}

	public static final MenuItemCreator CREATOR = new MenuItemCreator();

	public void setReference(int reference)
	{
		this.reference = reference;
	}

	public int getReference()
	{
		return reference;
	}

	public static final String KEY = MenuItem.class.getSimpleName();
}
