/*
 * Extends the channel item with an epg_link URL. Its placeholder path segment is swapped for a
 * phone or tablet segment depending on the device, and the link is appended to the parent's parcel
 * layout.
 */
package de.renmezo.seventv.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import de.renmezo.seventv.ui.DisplayUtils;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EPGChannel extends ChannelSuperItem {

    private static final String PLACEHOLDER_STRING = "/platzhalter/";
    public static final ChannelCreator CREATOR = new ChannelCreator();

    @JsonProperty("epg_link")
    private String epgLink;

    public EPGChannel(Parcel parcel) {
        super(parcel);
        // Read last because writeToParcel appends it after the parent's four strings.
        epgLink = parcel.readString();
    }

    public EPGChannel() {
        super();

    }

    public String getEpgLink(Context context) {
        String epgLinkRet = this.epgLink;
        // Every occurrence of "/platzhalter/" is replaced, so "a/platzhalter/b" becomes
        // "a/phone/b" on a phone and "a/tablet/b" otherwise. A link without the segment is
        // returned unchanged.
        if(this.epgLink.contains(PLACEHOLDER_STRING)){
            boolean isPhone = DisplayUtils.getInstance(context).isPhoneIdent();
            String epgPlaceHolder = isPhone ? "/phone/" : "/tablet/";
            epgLinkRet = this.epgLink.replace(PLACEHOLDER_STRING, epgPlaceHolder);
        }
        return epgLinkRet;
    }

    public void setEpgLink(String epgLink) {
        this.epgLink = epgLink;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(epgLink);
    }

    public static class ChannelCreator implements Parcelable.Creator<EPGChannel> {
        @Override public EPGChannel createFromParcel(Parcel source) {
            return new EPGChannel(source);
        }

        @Override public EPGChannel[] newArray(int size) {
            return new EPGChannel[size];
        }
    }
}
