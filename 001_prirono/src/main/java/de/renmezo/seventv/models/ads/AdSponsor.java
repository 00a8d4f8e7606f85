/*
 * Sponsor data for an ad (image, URL and name strings), filled from JSON and also passed between
 * Android components as a Parcel. The Parcel constructor and writeToParcel handle the same three
 * strings in the same order: image, URL, name. CREATOR uses that constructor to rebuild instances.
 * sanitize requires all three strings to be non-empty.
 */
package de.renmezo.seventv.models.ads;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import net.selsavik.android.lib.datadownloading.model.SanitizableModel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AdSponsor extends SanitizableModel implements Parcelable {

    public static final AdSponsorCreator CREATOR = new AdSponsorCreator();

    @JsonProperty("ad_sponsor_image")
    private String adSponsorImg;

    @JsonProperty("ad_sponsor_url")
    private String adSponsorUrl;

    @JsonProperty("ad_sponsor_name")
    private String adSponsorName;

    public AdSponsor() {
    }

    /**
     * The read order must match writeToParcel; swapping two reads would silently exchange values,
     * for example the URL and the name.
     */
    public AdSponsor(Parcel in) {
        adSponsorImg = in.readString();
        adSponsorUrl = in.readString();
        adSponsorName = in.readString();
    }


    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    public String getAdSponsorImg() {
        return adSponsorImg;
    }

    public String getAdSponsorName() {
        return adSponsorName;
    }

    public String getAdSponsorUrl() {
        return adSponsorUrl;
    }

    @Override
    public boolean sanitize() {
        return !TextUtils.isEmpty(adSponsorImg) && !TextUtils.isEmpty(adSponsorUrl)
                && !TextUtils.isEmpty(adSponsorName);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(adSponsorImg);
        dest.writeString(adSponsorUrl);
        dest.writeString(adSponsorName);
    }

    public static class AdSponsorCreator implements Creator<AdSponsor> {

        @Override
        public AdSponsor createFromParcel(Parcel source) {
            return new AdSponsor(source);
        }

        @Override
        public AdSponsor[] newArray(int size) {
            return new AdSponsor[size];
        }
    }

}
