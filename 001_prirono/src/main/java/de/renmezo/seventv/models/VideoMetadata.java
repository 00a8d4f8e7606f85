/*
 * Playback metadata for a single video: a stream URL, a status code, fsk, duration, time and a
 * list of midroll values. It is read from JSON and passed around as a Parcelable. It stands alone
 * rather than extending Screen, so it writes every field itself. sanitize accepts an object only
 * when it has a URL and one of the six known status codes, so a blocked or not-found status still
 * passes.
 */
package de.renmezo.seventv.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import java.util.ArrayList;
import java.util.List;

import net.selsavik.android.lib.datadownloading.model.SanitizableModel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * data representation of the "video metadata" object
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoMetadata extends SanitizableModel implements Parcelable {

    /**
     * Known status codes. isStatusValid accepts exactly these six values and nothing else.
     */
    public static final int VIDEO_STATUS_OK = 0;
    public static final int VIDEO_STATUS_NOT_FOUND = 10;
    public static final int VIDEO_STATUS_BLOCKED = 11;
    public static final int VIDEO_STATUS_GEO_BLOCKED = 12;
    public static final int VIDEO_STATUS_DRM_BLOCKED = 13;
    public static final int VIDEO_STATUS_FSK_BLOCKED = 14;

    @JsonProperty("VideoURL")
    private String videoUrl;

    @JsonProperty("status")
    private int status;

    @JsonProperty("fsk")
    private String fsk;

    @JsonProperty("duration")
    private String duration;

    @JsonProperty("time")
    private String time;

    /**
     * Starts empty so that the Parcel constructor has a list to read into. A JSON "midroll" array
     * replaces it.
     */
    @JsonProperty("midroll")
    private List<Integer> midrolls = new ArrayList<>();

    public static final VideoMetadataCreator CREATOR = new VideoMetadataCreator();

    public VideoMetadata() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them. readList appends into the
     * already-created midrolls list.
     */
    public VideoMetadata(Parcel in) {
        videoUrl = in.readString();
        status = in.readInt();
        fsk = in.readString();
        duration = in.readString();
        time = in.readString();
        in.readList(midrolls, getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * Parses duration as a float, so "90.5" gives 90.5f. A null or empty string gives 0 without
     * parsing. An unparsable value such as "1:30" also gives 0, and the error is logged.
     */
    public float getDurationInSec() {
        Float duration = 0f;
        if (!TextUtils.isEmpty(this.duration)) {
            try {
                duration = Float.parseFloat(this.duration);
            } catch (NumberFormatException e) {
                DebugingUtils.e(getClass().getSimpleName(), "Error while parsing video duration");
            }
        }
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getFsk() {
        return fsk;
    }

    public void setFsk(String fsk) {
        this.fsk = fsk;
    }

    public List<Integer> getMidrolls() {
        return midrolls;
    }

    public void setMidrolls(List<Integer> midrolls) {
        this.midrolls = midrolls;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * A URL with status 12 passes, the same URL with status 1 fails, and status 0 without a URL
     * fails.
     */
    @Override
    public boolean sanitize() {
        return !TextUtils.isEmpty(videoUrl) && isStatusValid(status);
    }

    /**
     * The order must match the Parcel constructor. midrolls goes last, where readList expects it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoUrl);
        dest.writeInt(status);
        dest.writeString(fsk);
        dest.writeString(duration);
        dest.writeString(time);
        dest.writeList(midrolls);
    }

    /**
     * Any value outside the six constants is invalid, negative values included.
     */
    private boolean isStatusValid(int status) {
        switch (status) {
            case VIDEO_STATUS_BLOCKED:
            case VIDEO_STATUS_DRM_BLOCKED:
            case VIDEO_STATUS_FSK_BLOCKED:
            case VIDEO_STATUS_GEO_BLOCKED:
            case VIDEO_STATUS_NOT_FOUND:
            case VIDEO_STATUS_OK:
            return true;
            default:
                return false;
        }
    }

    public static class VideoMetadataCreator implements Parcelable.Creator<VideoMetadata> {

        @Override
        public VideoMetadata createFromParcel(Parcel source) {
            return new VideoMetadata(source);
        }

        @Override
        public VideoMetadata[] newArray(int size) {
            return new VideoMetadata[size];
        }
    }
}
