/*
 * Batch list type with no fields of its own: it reuses AbsBatchList's JSON fields, sanitizing and
 * parcel layout. It supplies its own CREATOR so a parcel rebuilds this subclass rather than the
 * parent.
 */
package de.renmezo.seventv.models;

import android.os.Parcel;
import android.os.Parcelable;

public class BatchItemList extends AbsBatchList {
    /**
     * Fixed string key that this type exposes to callers.
     */
    public static final String KEY = "BatchItemList-Key";

    public static final BatchItemListCreator CREATOR = new BatchItemListCreator();

    public BatchItemList() {
        super();
    }

    public BatchItemList(Parcel in) {
        super(in);
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static class BatchItemListCreator implements Parcelable.Creator<BatchItemList> {
        @Override public BatchItemList createFromParcel(Parcel source) {
            return new BatchItemList(source);
        }

        @Override public BatchItemList[] newArray(int size) {
            return new BatchItemList[size];
        }
    }
}
