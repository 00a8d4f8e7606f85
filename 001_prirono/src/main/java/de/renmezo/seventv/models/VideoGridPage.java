/*
 * Registered as "video_grid_page" in ScreenObject's type table. It adds no fields, so only
 * Screen's state is parcelled, and its sanitize is ScreenObject's, which always passes.
 */
package de.renmezo.seventv.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoGridPage extends ScreenObject {

    public static final VideoGridPageCreator CREATOR = new VideoGridPageCreator();

    public VideoGridPage() {
    }

    public VideoGridPage(android.os.Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Has its own creator so that unparcelling yields a VideoGridPage rather than a plain
     * ScreenObject.
     */
    public static class VideoGridPageCreator implements Parcelable.Creator<VideoGridPage> {

        @Override
        public VideoGridPage createFromParcel(Parcel source) {
            return new VideoGridPage(source);
        }

        @Override
        public VideoGridPage[] newArray(int size) {
            return new VideoGridPage[size];
        }
    }
}
