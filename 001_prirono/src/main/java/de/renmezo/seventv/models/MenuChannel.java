/*
 * Holds one app-menu channel read from JSON: id, type, names, icons, EPG and livestream links, two
 * tracking keys and its MenuItem list. Jackson fills the annotated fields and skips unknown keys,
 * sanitize rejects incomplete channels, and the Parcel constructor, writeToParcel and CREATOR
 * carry a channel between Android components. Equality and hashing use only name and type.
 */
package de.renmezo.seventv.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.selsavik.android.lib.datadownloading.model.SanitizableModel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Represents a Channel of the APP Menu
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MenuChannel extends SanitizableModel implements Parcelable
{
	@JsonProperty("channel_id")
	private String id;

	@JsonProperty("type")
	private String type;

	@JsonProperty("channel_name")
	private String name;

	@JsonProperty("channel_display_name")
	private String displayName;

	@JsonProperty("icon")
	protected String icon;

	@JsonProperty("icon_selected")
	protected String iconSelected;

	@JsonProperty("epg_link")
	protected String epgLink;

	@JsonProperty("livestream_link")
	protected String livestreamLink;

	/**
	 * Starts empty so the Parcel constructor can read into it; JSON can still set it to null,
	 * which sanitize rejects.
	 */
	@JsonProperty("menu_items")
	private List<MenuItem> menuItems = new ArrayList<MenuItem>();

	@JsonProperty("channel_agofKey")
	private String agofKey;

	@JsonProperty("channel_webtrekkKey")
	private String webtrekkKey;

	public MenuChannel()
	{

	}

	public MenuChannel(Parcel in)
	{
		// Reads fields in exactly the order writeToParcel writes them; a change on one side must
		// be mirrored on the other or every later value shifts.
		id = in.readString();
		type = in.readString();
		name = in.readString();
		displayName = in.readString();
		icon = in.readString();
		iconSelected = in.readString();
		epgLink = in.readString();
		livestreamLink = in.readString();
		in.readList(menuItems, getClass().getClassLoader());
		agofKey = in.readString();
		webtrekkKey = in.readString();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Equal when name and type both match, null matching only null; id, links and items are
	 * ignored.
	 */
	@Override
	public boolean equals(final Object obj)
	{
		boolean result = true;
		if (this == obj)
		{
			result = true;
		}
		else if (obj == null)
		{
			result = false;
		}
		else if (getClass() != obj.getClass())
		{
			result = false;
		}
		else
		{
			final MenuChannel other = (MenuChannel) obj;
			if (this.name == null)
			{
				if (other.name != null)
				{
					result = false;
				}
			}
			else if (!this.name.equals(other.name))
			{
				result = false;
			}
			if (this.type == null)
			{
				if (other.type != null)
				{
					result = false;
				}
			}
			else if (!this.type.equals(other.type))
			{
				result = false;
			}
		}

		return result;
	}

	public String getAgofKey()
	{
		return this.agofKey;
	}

	public void setAgofKey(final String agofKey)
	{
		this.agofKey = agofKey;
	}

	public String getWebtrekkKey()
	{
		return this.webtrekkKey;
	}

	public void setWebtrekkKey(final String webtrekkKey)
	{
		this.webtrekkKey = webtrekkKey;
	}

	/**
	 * This method returns all menu items within this menuChannel.
	 */
	public List<MenuItem> getAllMenuItems()
	{
		// Marks every shared item as VIEW_TYPE_MENU_ITEM, then returns a new list of them: callers
		// may add or remove entries freely, but changes to an item show up here.
		for (final MenuItem item : this.menuItems)
		{
			item.setViewType(MenuItem.VIEW_TYPE_MENU_ITEM);
		}
		return new ArrayList<MenuItem>(this.menuItems);
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public String getEpgLink()
	{
		return epgLink;
	}

	public void setEpgLink(String epgLink)
	{
		this.epgLink = epgLink;
	}

	public String getIcon()
	{
		return icon;
	}

	public String getIconSelected()
	{
		return iconSelected;
	}

	public String getId()
	{
		return id;
	}

	public void setId(final String id)
	{
		this.id = id;
	}

	/**
	 * Gives -1 for a null, empty or non-numeric id: "42" yields 42, "7a" yields -1.
	 */
	public int getIdAsInt()
	{
		int idAsInt = -1;
		if (!TextUtils.isEmpty(id))
		{
			try
			{
				idAsInt = Integer.parseInt(id);
			}
			catch (NumberFormatException e)
			{
				idAsInt = -1;
			}
		}
		return idAsInt;
	}

	/**
	 * A null argument throws NullPointerException.
	 */
	public void setIdAsInt(Integer id)
	{
		this.id = id.toString();
	}

	public String getLivestreamLink()
	{
		return livestreamLink;
	}

	public void setLivestreamLink(final String livestreamLink)
	{
		this.livestreamLink = livestreamLink;
	}

	/**
	 * Returns the live list, without resetting view types.
	 */
	public List<MenuItem> getMenuItems()
	{
		return this.menuItems;
	}

	public String getName()
	{
		return this.name;
	}

	public String getType()
	{
		return type;
	}

	@Override
	public int hashCode()
	{
		// Hashes the same two fields equals compares; with both null the result is 31 * (31 * 1 +
		// 0) + 0 = 961.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.name == null) ? 0 : this.name.hashCode());
		result = prime * result + ((this.type == null) ? 0 : this.type.hashCode());
		return result;
	}

	@Override
	public boolean sanitize()
	{
		// Needs a non-empty id and name and a non-null item list; type, links and keys may be
		// missing, and the items are not sanitized here.
		if (TextUtils.isEmpty(id) || TextUtils.isEmpty(name) || menuItems == null)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(id);
		dest.writeString(type);
		dest.writeString(name);
		dest.writeString(displayName);
		dest.writeString(icon);
		dest.writeString(iconSelected);
		dest.writeString(epgLink);
		dest.writeString(livestreamLink);
		dest.writeList(menuItems);
		dest.writeString(agofKey);
		dest.writeString(webtrekkKey);
	}

	public static class MenuCreator implements Parcelable.Creator<MenuChannel>
	{
		@Override
		public MenuChannel createFromParcel(Parcel source)
		{
			return new MenuChannel(source);
		}

		@Override
		public MenuChannel[] newArray(int size)
		{
			return new MenuChannel[size];
		}
	}

	/**
	 * Android reads this public static field to rebuild a MenuChannel from a Parcel.
	 */
	public static final MenuCreator CREATOR = new MenuCreator();
}
