/*
 * Page model that extends Screen directly rather than ScreenObject, so it is not among the type
 * names ScreenObject maps. It adds no fields, and both validation and parcelling defer entirely to
 * Screen.
 */
package de.renmezo.seventv.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * data representation of the "VideoDetailPage"
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoDetailPage extends Screen {

    /**
     * Lets Android rebuild this exact class from a Parcel instead of a plain Screen.
     */
    public static final VideoDetailPageCreator CREATOR = new VideoDetailPageCreator();

    public VideoDetailPage() {
    }

    public VideoDetailPage(Parcel in) {
        super(in);
    }

    @Override
    public boolean sanitize() {
        return super.sanitize();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static class VideoDetailPageCreator implements Parcelable.Creator<VideoDetailPage> {

        @Override
        public VideoDetailPage createFromParcel(Parcel source) {
            return new VideoDetailPage(source);
        }

        @Override
        public VideoDetailPage[] newArray(int size) {
            return new VideoDetailPage[size];
        }
    }
}
