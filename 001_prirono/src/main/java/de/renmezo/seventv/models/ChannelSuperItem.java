/*
 * Describes a channel by brand color, name, and normal and selected icons, parsed from JSON with
 * unknown keys ignored, and moves those four strings through Android parcels. sanitize accepts the
 * item only when all four are present. Subclasses extend the parcel layout by calling super first
 * and then appending their own fields.
 */
package de.renmezo.seventv.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import net.selsavik.android.lib.datadownloading.model.SanitizableModel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChannelSuperItem extends SanitizableModel implements Parcelable {

    public static final ChannelSuperItemCreator CREATOR = new ChannelSuperItemCreator();

    /**
     * Kept as the raw JSON string; nothing here parses it into a color value.
     */
    @JsonProperty("channel_brand_color")
    private String channelBrandColor;

    @JsonProperty("icon")
    private String icon;

    @JsonProperty("icon_selected")
    private String iconSelected;

    @JsonProperty("channel_name")
    private String channelName;

    public String getChannelBrandColor() {
        return channelBrandColor;
    }

    public void setChannelBrandColor(String channelBrandColor) {
        this.channelBrandColor = channelBrandColor;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconSelected() {
        return iconSelected;
    }

    public void setIconSelected(String iconSelected) {
        this.iconSelected = iconSelected;
    }

    @Override
    public boolean sanitize() {
        // All four strings must be non-null and non-empty, so a single missing icon_selected makes
        // the whole item fail.
        return !TextUtils.isEmpty(icon) &&
                !TextUtils.isEmpty(iconSelected) &&
                !TextUtils.isEmpty(channelName) &&
                !TextUtils.isEmpty(channelBrandColor);
    }

    /**
     * Reads in the order color, name, icon, selected icon. This differs from the declaration order
     * but matches writeToParcel, and reordering only one side would swap values between fields.
     */
    public ChannelSuperItem(Parcel parcel) {
        channelBrandColor = parcel.readString();
        channelName = parcel.readString();
        icon = parcel.readString();
        iconSelected = parcel.readString();
    }

    public ChannelSuperItem() {
        super();
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channelBrandColor);
        dest.writeString(channelName);
        dest.writeString(icon);
        dest.writeString(iconSelected);
    }

    public static class ChannelSuperItemCreator implements Creator<ChannelSuperItem> {
        @Override public ChannelSuperItem createFromParcel(Parcel source) {
            return new ChannelSuperItem(source);
        }

        @Override public ChannelSuperItem[] newArray(int size) {
            return new ChannelSuperItem[size];
        }
    }
}
