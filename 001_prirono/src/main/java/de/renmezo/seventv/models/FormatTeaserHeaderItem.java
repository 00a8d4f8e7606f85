/*
 * Carries one image URL, read from the JSON field "img_url" by Jackson with unknown fields
 * ignored, and passes it between components as a Parcelable. Parceling extends the ScreenObject
 * base: the base fields go first, then the URL, and CREATOR rebuilds items through the Parcel
 * constructor.
 */
package de.renmezo.seventv.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The header image of a format teaser screen.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FormatTeaserHeaderItem extends ScreenObject {
    /**
     * Android looks up this static CREATOR field by name to unparcel the class.
     */
    public static final FormatTeaserHeaderItemCreator CREATOR = new FormatTeaserHeaderItemCreator();

    @JsonProperty("img_url")
    private String imgUrl;

    public FormatTeaserHeaderItem() {
        super();
    }

    public FormatTeaserHeaderItem(Parcel in) {
        super(in);
        // Read after super(in), in the same place that writeToParcel writes it; changing one order
        // without the other misreads the parcel.
        imgUrl = in.readString();
    }

    public String getImgUrl() {
        return imgUrl;
    }

    @Override public boolean sanitize() {
        // Whether the item is valid is decided entirely by SanitizeBehavior.
        return SanitizeBehavior.sanitize(this);
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(imgUrl);
    }

    public static class FormatTeaserHeaderItemCreator implements Parcelable.Creator<FormatTeaserHeaderItem> {
        @Override public FormatTeaserHeaderItem createFromParcel(Parcel source) {
            return new FormatTeaserHeaderItem(source);
        }

        @Override public FormatTeaserHeaderItem[] newArray(int size) {
            return new FormatTeaserHeaderItem[size];
        }
    }
}
