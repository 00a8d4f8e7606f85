/*
 * Batch list type that adds no fields: JSON mapping, sanitize defaults and parcel layout all come
 * from AbsBatchList. Its own CREATOR makes unparcelling produce a BatchVerticalItemList instead of
 * the parent type.
 */
package de.renmezo.seventv.models;

import android.os.Parcel;
import android.os.Parcelable;

public class BatchVerticalItemList extends AbsBatchList {
    /**
     * Fixed string key for this list type, distinct from BatchItemList's key.
     */
    public static final String KEY = "BatchVerticalItemList-Key";

    public static final BatchVerticalItemListCreator CREATOR = new BatchVerticalItemListCreator();

    public BatchVerticalItemList() {
        super();
    }

    public BatchVerticalItemList(Parcel in) {
        super(in);
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static class BatchVerticalItemListCreator implements Parcelable.Creator<BatchVerticalItemList> {
        @Override public BatchVerticalItemList createFromParcel(Parcel source) {
            return new BatchVerticalItemList(source);
        }

        @Override public BatchVerticalItemList[] newArray(int size) {
            return new BatchVerticalItemList[size];
        }
    }
}
