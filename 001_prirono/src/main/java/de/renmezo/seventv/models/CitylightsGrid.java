/*
 * ScreenObject subtype that adds no fields: all JSON and parcel handling is inherited. It only
 * supplies a CREATOR so an unparcelled object keeps the CitylightsGrid type.
 */
package de.renmezo.seventv.models;

import android.os.Parcel;
import android.os.Parcelable;

public class CitylightsGrid extends ScreenObject {

    public static final CitylightsGridCreator CREATOR = new CitylightsGridCreator();

    public CitylightsGrid() {
        super();
    }

    /**
     * Delegates entirely to the parent, matching writeToParcel.
     */
    public CitylightsGrid(Parcel in) {
        super(in);
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static class CitylightsGridCreator implements Parcelable.Creator<CitylightsGrid> {
        @Override public CitylightsGrid createFromParcel(Parcel source) {
            return new CitylightsGrid(source);
        }

        @Override public CitylightsGrid[] newArray(int size) {
            return new CitylightsGrid[size];
        }
    }
}
