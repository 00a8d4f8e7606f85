/*
 * Holds app configuration parsed from JSON: an ad sponsor object, an app id, links to channel and
 * landing-page definitions, API version strings and an ivw code service value. Unknown JSON keys
 * are ignored, and sanitize accepts the configuration only when both definition links are present.
 * The whole object, including the nested sponsor, goes through Android parcels in a fixed field
 * order.
 */
package de.renmezo.seventv.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import de.renmezo.seventv.models.ads.AdSponsor;

import net.selsavik.android.lib.datadownloading.model.SanitizableModel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Configuration extends SanitizableModel implements Parcelable {

    public static final ConfigurationCreator CREATOR = new ConfigurationCreator();

    @JsonProperty("ad_sponsor")
    private AdSponsor adSponsor;

    @JsonProperty("app_id")
    private String appId;

    /**
     * The JSON key channel_definition_link maps to this field, which callers reach through
     * getChannelDefLink and setChannelDefLink.
     */
    @JsonProperty("channel_definition_link")
    private String channelsLink;

    @JsonProperty("profile_service_api_version")
    private String profileServiceApiVersion;

    @JsonProperty("content_api_version")
    private String contentApiVersion;

    @JsonProperty("landingspages_definition_link")
    private String landingsLink;

    @JsonProperty("ivw_code_service")
    private String ivwCodeService;

    public String getIvwCodeService() {
        return ivwCodeService;
    }

    public Configuration() {
        super();
    }

    public Configuration(Parcel parcel) {
        // The sponsor is read with this class's loader so the parcel can rebuild the nested
        // AdSponsor, and a null written by writeParcelable comes back as null. It is read first
        // because writeToParcel writes it first.
        adSponsor = parcel.readParcelable(getClass().getClassLoader());
        appId = parcel.readString();
        channelsLink = parcel.readString();
        profileServiceApiVersion = parcel.readString();
        contentApiVersion = parcel.readString();
        landingsLink = parcel.readString();
        ivwCodeService = parcel.readString();
    }

    @Override public int describeContents() {
        return 0;
    }

    public AdSponsor getAdSponsor() {
        return adSponsor;
    }

    public void setAdSponsor(AdSponsor adSponsor) {
        this.adSponsor = adSponsor;
    }

    public String getAppId() {
        return appId;
    }

    public String getChannelDefLink() {
        return channelsLink;
    }

    public void setChannelDefLink(String channelsLink) {
        this.channelsLink = channelsLink;
    }

    public String getContentApiVersion() {
        return contentApiVersion;
    }

    public void setContentApiVersion(String contentApiVersion) {
        this.contentApiVersion = contentApiVersion;
    }

    public String getLandingsLink() {
        return landingsLink;
    }

    public String getProfileServiceApiVersion() { return profileServiceApiVersion; }

    public void setProfileServiceApiVersion(String profileServiceApiVersion) {
        this.profileServiceApiVersion = profileServiceApiVersion;
    }

    @Override public boolean sanitize() {
        // Only the two definition links are checked; the app id, version strings, ivw value and
        // sponsor may all be null and the configuration still passes.
        return !TextUtils.isEmpty(channelsLink) && !TextUtils.isEmpty(landingsLink);
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        // This order defines the parcel layout: sponsor, app id, channel link, profile version,
        // content version, landing link, ivw value.
        dest.writeParcelable(adSponsor, flags);
        dest.writeString(appId);
        dest.writeString(channelsLink);
        dest.writeString(profileServiceApiVersion);
        dest.writeString(contentApiVersion);
        dest.writeString(landingsLink);
        dest.writeString(ivwCodeService);
    }

    public static class ConfigurationCreator implements Creator<Configuration> {
        @Override public Configuration createFromParcel(Parcel source) {
            return new Configuration(source);
        }

        @Override public Configuration[] newArray(int size) {
            return new Configuration[size];
        }
    }
}
