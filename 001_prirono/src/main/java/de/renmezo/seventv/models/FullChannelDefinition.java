/*
 * Holds the "channels" list of MenuChannel entries from JSON and parcels it.
 * MenuBar.mergeWithChannelInfos uses it to add EPG and livestream links to menu channels. The
 * nested wrapper unpacks it from a "screen" JSON object.
 */
package de.renmezo.seventv.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import net.selsavik.android.lib.datadownloading.model.SanitizableModel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FullChannelDefinition extends SanitizableModel implements Parcelable {

	public static final FullChannelDefinitionCreator CREATOR = new FullChannelDefinitionCreator();

	@JsonProperty("channels")
	private List<MenuChannel> channels = new ArrayList<MenuChannel>();

	public FullChannelDefinition() {
	}

	/**
	 * Appends the parcelled channels to the initial empty list.
	 */
	public FullChannelDefinition(Parcel source) {
		source.readList(channels, getClass().getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public List<MenuChannel> getChannels() {
		return channels;
	}

	/**
	 * A null or empty channel list fails. FormatItems is different: an empty list passes there.
	 */
	@Override
	public boolean sanitize() {
		return !(channels == null || channels.size() == 0);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(channels);
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	static public class FullChannelDefinitionWrapper extends SanitizableModel {

		@JsonProperty("screen")
		private FullChannelDefinition fullChannelDefinition;

		public FullChannelDefinition getFullChannelDefinition() {
			return fullChannelDefinition;
		}

		public void setFullChannelDefinition(FullChannelDefinition fullChannelDefinition) {
			this.fullChannelDefinition = fullChannelDefinition;
		}

		@Override
		public boolean sanitize() {
			return (fullChannelDefinition != null);
		}
	}

	public static class FullChannelDefinitionCreator implements Creator<FullChannelDefinition> {

		@Override
		public FullChannelDefinition createFromParcel(Parcel source) {
			return new FullChannelDefinition(source);
		}

		@Override
		public FullChannelDefinition[] newArray(int size) {
			return new FullChannelDefinition[size];
		}
	}
}
