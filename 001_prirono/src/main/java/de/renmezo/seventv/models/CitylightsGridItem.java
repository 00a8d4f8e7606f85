/*
 * VideoItem subtype that adds a subtitle from JSON and carries it, together with the inherited
 * label, through parcels after the VideoItem state.
 */
package de.renmezo.seventv.models;

import android.os.Parcel;
import android.os.Parcelable;

import de.renmezo.seventv.models.videoitem.VideoItem;

import org.codehaus.jackson.annotate.JsonProperty;

public class CitylightsGridItem extends VideoItem {
    public static final CitylightsGridItemCreator CREATOR = new CitylightsGridItemCreator();

    /**
     * Has a getter but no setter, so it is filled only by JSON parsing or by unparcelling.
     */
    @JsonProperty("subtitle")
    private String subtitle;

    public String getSubtitle() {
        return subtitle;
    }

    public CitylightsGridItem() {
        super();
    }

    public CitylightsGridItem(Parcel in) {
        super(in);
        // Subtitle and then label are read after the parent's fields, mirroring the write order in
        // writeToParcel.
        subtitle = in.readString();
        super.label = in.readString();
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(subtitle);
        dest.writeString(super.label);
    }

    public static class CitylightsGridItemCreator implements Parcelable.Creator<CitylightsGridItem> {
        @Override public CitylightsGridItem createFromParcel(Parcel source) {
            return new CitylightsGridItem(source);
        }

        @Override public CitylightsGridItem[] newArray(int size) {
            return new CitylightsGridItem[size];
        }
    }
}
