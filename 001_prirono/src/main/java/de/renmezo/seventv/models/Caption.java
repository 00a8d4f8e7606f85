/*
 * Wraps a single caption string parsed from JSON, with unknown keys ignored, and parcels it as one
 * string. sanitize reports whether the caption is usable, and the parcel constructor reads back
 * the one string that writeToParcel writes.
 */
package de.renmezo.seventv.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import net.selsavik.android.lib.datadownloading.model.SanitizableModel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Caption extends SanitizableModel implements Parcelable {

    public static final CaptionCreator CREATOR = new CaptionCreator();

    @JsonProperty("caption")
    private String caption;

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * Returns false for both a null and an empty caption, since TextUtils.isEmpty treats them
     * alike; a caption of "x" passes.
     */
    public boolean sanitize() {
        return !TextUtils.isEmpty(caption);
    }

    /**
     * Reads only the caption, so it has to stay in step with writeToParcel.
     */
    public Caption(Parcel parcel) {
        caption = parcel.readString();
    }

    public Caption() {
        super();
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(caption);
    }

    public static class CaptionCreator implements Creator<Caption> {
        @Override public Caption createFromParcel(Parcel source) {
            return new Caption(source);
        }

        @Override public Caption[] newArray(int size) {
            return new Caption[size];
        }
    }
}
