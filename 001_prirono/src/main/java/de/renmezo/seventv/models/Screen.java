/*
 * Models one app screen read from JSON: its type, id, titles, tracking code, EPG channels and the
 * ScreenObject entries it shows. Jackson fills the annotated fields, sanitize checks the screen
 * and each of its objects before use, and the Parcel constructor, writeToParcel and CREATOR carry
 * a screen between Android components. Lookups by type work on the object list, and the nested
 * ScreenWrapper accepts a response holding either a whole screen or a single screen object.
 */
package de.renmezo.seventv.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.renmezo.seventv.models.epg.EPGChannel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.selsavik.android.lib.datadownloading.model.SanitizableModel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Represents a Screen.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Screen extends SanitizableModel implements Parcelable
{
	@JsonProperty("type")
	private String type;

	@JsonProperty("screen_objects")
	private List<ScreenObject> screenObjects = new ArrayList<ScreenObject>();

	@JsonProperty("id")
	private String id;

	@JsonProperty("title")
	private String title;

	@JsonProperty("title_short")
	private String titleShort;

	@JsonProperty("format_title")
	private String formatTitle;

	@JsonProperty("video_title")
	private String videoTitle;

	@JsonProperty("channels")
	private List<EPGChannel> channels = new ArrayList<EPGChannel>();

	/**
	 * screenLink, fullscreenClosing and liveChannel have no JSON key and are set in code; of these
	 * only fullscreenClosing is left out of the Parcel.
	 */
	private String screenLink;

	@JsonProperty("ivw_code")
	private String ivwCode;

	private boolean fullscreenClosing = false;

	public static final String PARENT_KEY = "ParentScreen-Key";

	public static final String KEY = "Screen-Key";

	private String liveChannel;

	/**
	 * Returns the first object whose type equals the argument exactly, case-sensitive, or null
	 * when nothing matches, the list is null or the argument is empty.
	 */
	public ScreenObject findSingleScreenObjectByType(final String screenObjectType)
	{
		ScreenObject result = null;
		if (this.screenObjects != null && !TextUtils.isEmpty(screenObjectType))
		{
			for (final ScreenObject object : this.screenObjects)
			{
				if (screenObjectType.equals(object.getType()))
				{
					result = object;
					break;
				}
			}
		}
		return result;
	}

	public List<EPGChannel> getChannels()
	{
		return channels;
	}

	/**
	 * Never returns null: a null or empty format title becomes "".
	 */
	public String getFormatTitle()
	{
		if (TextUtils.isEmpty(formatTitle))
		{
			return "";
		}
		else
		{
			return this.formatTitle;
		}
	}

	public void setFormatTitle(String formatTitle)
	{
		this.formatTitle = formatTitle;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getLiveChannel()
	{
		return this.liveChannel;
	}

	public void setLiveChannel(final String liveChannel)
	{
		this.liveChannel = liveChannel;
	}

	public String getScreenLink()
	{
		return screenLink;
	}

	public void setScreenLink(final String screenLink)
	{
		this.screenLink = screenLink;
	}

	public List<ScreenObject> getScreenObjects()
	{
		return this.screenObjects;
	}

	public void setScreenObjects(List<ScreenObject> screenObjects)
	{
		this.screenObjects = screenObjects;
	}

	public String getTitle()
	{
		return this.title;
	}

	public String getIvwCode()
	{
		return this.ivwCode;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getTitleShort()
	{
		return this.titleShort;
	}

	public void setTitleShort(String titleShort)
	{
		this.titleShort = titleShort;
	}

	public String getType()
	{
		return this.type;
	}

	public void setType(final String type)
	{
		this.type = type;
	}

	public String getVideoTitle()
	{
		return this.videoTitle;
	}

	public void setVideoTitle(String videoTitle)
	{
		this.videoTitle = videoTitle;
	}

	public boolean isFullscreenClosing()
	{
		return fullscreenClosing;
	}

	public void setFullscreenClosing(boolean fullscreenClosing)
	{
		this.fullscreenClosing = fullscreenClosing;
	}

	/**
	 * Compares case-insensitively, so a screen of type "Page" matches "page"; an empty argument
	 * never matches, and neither does any argument when type is null.
	 */
	public boolean isType(String matchingType)
	{
		if (TextUtils.isEmpty(matchingType) || !matchingType.equalsIgnoreCase(type))
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	public Screen()
	{

	}

	/**
	 * Reads in writeToParcel's order; the two lists are read into the ones made by the field
	 * initializers.
	 */
	public Screen(Parcel in)
	{
		type = in.readString();
		id = in.readString();
		title = in.readString();
		titleShort = in.readString();
		formatTitle = in.readString();
		videoTitle = in.readString();
		screenLink = in.readString();
		in.readList(screenObjects, getClass().getClassLoader());
		in.readList(channels, getClass().getClassLoader());
		liveChannel = in.readString();
		ivwCode = in.readString();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public boolean sanitize()
	{
		// Checks run in order: a null object list fails at once, a null title is then replaced by
		// "" as a side effect, an empty type fails, and otherwise each object is sanitized until
		// the first failure, which is logged with its class name.
		boolean result = true;
		if (this.screenObjects == null)
		{
			result = false;
			DebugingUtils.e(this, "Could not sanitize: Screenobjects null");
		}
		else
		{
			if (this.title == null)
			{
				this.title = "";
			}

			if (TextUtils.isEmpty(type))
			{
				DebugingUtils.e(this, "Could not sanitize: Type is empty");
				result = false;
			}
			else
			{
				for (final ScreenObject object : this.screenObjects)
				{
					if (!object.sanitize())
					{
						DebugingUtils.e(this, "Could not sanitize: " + object.getClass().getSimpleName() + " did not sanitize");
						result = false;
						break;
					}
				}
			}
		}
		return result;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(type);
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(titleShort);
		dest.writeString(formatTitle);
		dest.writeString(videoTitle);
		dest.writeString(screenLink);
		// Both lists sit between screenLink and liveChannel on each side.
		dest.writeList(screenObjects);
		dest.writeList(channels);
		dest.writeString(liveChannel);
		dest.writeString(ivwCode);
	}

	public static class ScreenCreator implements Parcelable.Creator<Screen>
	{
		@Override
		public Screen createFromParcel(Parcel source)
		{
			return new Screen(source);
		}

		@Override
		public Screen[] newArray(int size)
		{
			return new Screen[size];
		}
	}

	/**
	 * Android reads this public static field to rebuild a Screen from a Parcel.
	 */
	public static final ScreenCreator CREATOR = new ScreenCreator();

	/**
	 * Wraps a JSON response that carries a screen under "screen" or one ScreenObject under
	 * "screen_objects"; sanitize accepts it when either is present and does not sanitize the
	 * contents.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class ScreenWrapper extends SanitizableModel implements Serializable
	{

		private static final long serialVersionUID = 8116536899045095516L;
		@JsonProperty("screen")
		private Screen screen;

		@JsonProperty("screen_objects")
		private ScreenObject screenObjects;

		public Screen getScreen()
		{
			return screen;
		}

		public ScreenObject getScreenObject()
		{
			return screenObjects;
		}

		@Override
		public boolean sanitize()
		{
			return this.screen != null || this.screenObjects != null;
		}
	}
}
