/*
 * Holds one video clip entry that Jackson fills from JSON, skipping unknown keys, and that travels
 * between Android components as a Parcel on top of the ScreenObject fields. The Parcel constructor
 * reads fields in exactly the order writeToParcel writes them, after the superclass part. CREATOR
 * rebuilds instances through that constructor. sanitize accepts an entry only when its clip id is
 * positive and a video length is present.
 */
package de.renmezo.seventv.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoPlayer extends ScreenObject {

    public static final VideoPlayerCreator CREATOR = new VideoPlayerCreator();

    @JsonProperty("clip_id")
    private long clipId;

    @JsonProperty("video_link")
    private String videoLink;

    @JsonProperty("video_length")
    private String videoLength;

    @JsonProperty("upc")
    private String upc;

    @JsonProperty("category")
    private String category;

    @JsonProperty("genre")
    private String genre;

    @JsonProperty("subhome_context")
    private String subhomeContext;

    @JsonProperty("duration_type")
    private String durationType;

    /**
     * Returns subhomeContext as stored, so it is null when the JSON lacked subhome_context; getCk4
     * does the same for durationType.
     */
    public String getCk2() { return this.subhomeContext; }

    public String getCk4() { return this.durationType; }

    public VideoPlayer(){
    }

    /**
     * Must mirror writeToParcel field for field: super first, then clipId, then the seven strings
     * in the same order. A field inserted in only one of the two places shifts every later read.
     */
    public VideoPlayer(Parcel in) {
        super(in);
        clipId = in.readLong();
        videoLink = in.readString();
        videoLength = in.readString();
        upc = in.readString();
        category = in.readString();
        genre = in.readString();
        subhomeContext = in.readString();
        durationType = in.readString();
    }

    /**
     * Null and empty both come back as the empty string, so callers never get null here;
     * getCategory and getGenre follow the same rule.
     */
    public String getUPC() {
        return upc != null && !upc.isEmpty() ? upc : "";
    }

    public String getCategory() {
        return category != null && !category.isEmpty() ? category : "";
    }

    public String getGenre() {
        return genre != null && !genre.isEmpty() ? genre : "";
    }

    /**
     * @return the clipId
     */
    public long getClipId() {
        return clipId;
    }

    /**
     * @param clipId the clipId to set
     */
    public void setClipId(long clipId) {
        this.clipId = clipId;
    }

    /**
     * @return the videoLink
     */
    public String getVideoLink() {
        return videoLink;
    }

    /**
     * @param videoLink the videoLink to set
     */
    public void setVideoLink(String videoLink) {
        this.videoLink = videoLink;
    }

    @Override
    public boolean sanitize() {
        // Example: clipId 0, or a videoLength of "", gives false; clipId 5 with "120" gives true
        // even if videoLink is null.
        return clipId >= 1 && !TextUtils.isEmpty(videoLength);
    }

    /**
     * @param videoLength the videoLength to set
     */
    public void setVideoLength(String videoLength) {
        this.videoLength = videoLength;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(clipId);
        dest.writeString(videoLink);
        dest.writeString(videoLength);
        dest.writeString(upc);
        dest.writeString(category);
        dest.writeString(genre);
        dest.writeString(subhomeContext);
        dest.writeString(durationType);
    }

    public static class VideoPlayerCreator implements Parcelable.Creator<VideoPlayer> {
        public VideoPlayer createFromParcel(Parcel in) {
            return new VideoPlayer(in);
        }

        public VideoPlayer[] newArray(int size) {
            return new VideoPlayer[size];
        }
    }
}
