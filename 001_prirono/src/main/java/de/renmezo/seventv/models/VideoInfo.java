package de.renmezo.seventv.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * data representation of the "VideoInfo" object
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoInfo extends ScreenObject {

    @JsonProperty("caption")
    private String caption;

    @JsonProperty("subcaption")
    private String subcaption;

    @JsonProperty("description")
    private String description;

    @JsonProperty("copyright")
    private String copyright;

    public static final VideoInfoCreator CREATOR = new VideoInfoCreator();

    public VideoInfo() {
    }

    public VideoInfo(Parcel in) {
        super(in);
        caption = in.readString();
        subcaption = in.readString();
        description = in.readString();
        copyright = in.readString();
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSubcaption() {
        return subcaption;
    }

    public void setSubcaption(String subcaption) {
        this.subcaption = subcaption;
    }

    @Override
    public boolean sanitize() {
        return !TextUtils.isEmpty(caption)
                && !TextUtils.isEmpty(subcaption)
                && !TextUtils.isEmpty(description)
                && !TextUtils.isEmpty(copyright);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Screen's data is written first, so that super(in) consumes it before the four strings
        // are read.
        super.writeToParcel(dest, flags);
        dest.writeString(caption);
        dest.writeString(subcaption);
        dest.writeString(description);
        dest.writeString(copyright);
    }

    public static class VideoInfoCreator implements Parcelable.Creator<VideoInfo> {

        @Override
        public VideoInfo createFromParcel(Parcel source) {
            return new VideoInfo(source);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    }
}
