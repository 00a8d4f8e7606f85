/*
 * Holds paging settings for a batched list parsed from JSON (total count, batch size, lazy-loading
 * flag, fetch URL) on top of the ScreenObject state, and carries them through Android parcels.
 * sanitize fills in usable defaults instead of rejecting anything. The parcel constructor must
 * read fields in exactly the order writeToParcel writes them.
 */
package de.renmezo.seventv.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonProperty;

public class AbsBatchList extends ScreenObject {

    public static final AbsBatchListCreator CREATOR = new AbsBatchListCreator();

    /**
     * Stays at -1 when the JSON has no total_count key; sanitize later raises that to 1.
     */
    @JsonProperty("total_count")
    private int totalCount = -1;

    @JsonProperty("batch_size")
    private int batchSize = -1;

    @JsonProperty("lazy_loading")
    private boolean lazyLoading = false;

    @JsonProperty("fetch_url")
    private String fetchUrl;

    public int getBatchSize() {
        return batchSize;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public String getFetchUrl() {
        return fetchUrl;
    }

    public void setFetchUrl(String fetchUrl) {
        this.fetchUrl = fetchUrl;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public boolean hasLazyLoading() {
        return lazyLoading;
    }

    public void setLazyLoading(boolean lazyLoading) {
        this.lazyLoading = lazyLoading;
    }

    // Replaces missing values with defaults; the list is never rejected
    @Override public boolean sanitize() {
        // A missing or non-positive value is forced to 1, so both the default -1 and a sent 0 end
        // up as 1.
        if (batchSize < 1) {
            batchSize = 1;
        }
        if (totalCount < 1) {
            totalCount = 1;
        }
        // An absent fetch_url becomes an empty string, so getFetchUrl is non-null once sanitize
        // has run.
        if (fetchUrl == null) {
            fetchUrl = "";
        }
        return true;
    }

    public AbsBatchList() {
        super();
    }

    public AbsBatchList(Parcel in) {
        // Parent fields come first, matching writeToParcel, which calls super before writing its
        // own fields.
        super(in);
        totalCount = in.readInt();
        batchSize = in.readInt();
        fetchUrl = in.readString();
        // The flag travels as a single byte, 1 for true and 0 for false, so only a 1 reads back as
        // true.
        lazyLoading = in.readByte() == 1;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(totalCount);
        dest.writeInt(batchSize);
        dest.writeString(fetchUrl);
        dest.writeByte((byte) (lazyLoading ? 1 : 0));
    }

    public static class AbsBatchListCreator implements Parcelable.Creator<AbsBatchList> {
        @Override public AbsBatchList createFromParcel(Parcel source) {
            return new AbsBatchList(source);
        }

        @Override public AbsBatchList[] newArray(int size) {
            return new AbsBatchList[size];
        }
    }
}
