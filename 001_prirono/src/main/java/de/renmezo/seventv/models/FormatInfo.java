/*
 * ScreenObject subtype holding a format logo URL and a link from JSON, with unknown keys ignored.
 * It overrides sanitize to require both, and appends the two strings to the parent's parcel
 * layout.
 */
package de.renmezo.seventv.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FormatInfo extends ScreenObject {
    public static final FormatInfoCreator CREATOR = new FormatInfoCreator();

    @JsonProperty("format_logo_url")
    private String formatLogoUrl;

    @JsonProperty("link")
    private String link;

    public String getFormatLogoUrl() {
        return formatLogoUrl;
    }

    public void setFormatLogoUrl(String formatLogoUrl) {
        this.formatLogoUrl = formatLogoUrl;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    @Override public boolean sanitize() {
        // Both must be non-null and non-empty, so a null logo URL fails even when the link is set.
        return !TextUtils.isEmpty(formatLogoUrl) && !TextUtils.isEmpty(link);
    }

    public FormatInfo() {
        super();
    }

    public FormatInfo(Parcel in) {
        // The parent's fields are read first, then the logo URL and link, mirroring writeToParcel.
        super(in);
        formatLogoUrl = in.readString();
        link = in.readString();
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(formatLogoUrl);
        dest.writeString(link);
    }

    public static class FormatInfoCreator implements Parcelable.Creator<FormatInfo> {
        @Override public FormatInfo createFromParcel(Parcel source) {
            return new FormatInfo(source);
        }

        @Override public FormatInfo[] newArray(int size) {
            return new FormatInfo[size];
        }
    }
}
