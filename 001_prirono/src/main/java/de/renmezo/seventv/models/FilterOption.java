/*
 * Pairs a display text with a link, parsed from JSON with unknown keys ignored, and parcels both
 * strings, text first and then link. sanitize accepts an option only when both are present.
 */
package de.renmezo.seventv.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import net.selsavik.android.lib.datadownloading.model.SanitizableModel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FilterOption extends SanitizableModel implements Parcelable {

    public static final FilterOptionCreator CREATOR = new FilterOptionCreator();

    @JsonProperty("display_text")
    private String displayText;

    @JsonProperty("link")
    private String link;

    public FilterOption() {
        super();
    }

    /**
     * Reads text and then link, the same order writeToParcel uses; swapping only one side would
     * put the link into the display text.
     */
    public FilterOption(Parcel parcel) {
        displayText = parcel.readString();
        link = parcel.readString();
    }

    @Override public int describeContents() {
        return 0;
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    @Override public boolean sanitize() {
        // Both strings must be non-null and non-empty, so an option with text "All" but an empty
        // link is rejected.
        return !TextUtils.isEmpty(displayText) && !TextUtils.isEmpty(link);
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(displayText);
        dest.writeString(link);
    }

    public static class FilterOptionCreator implements Creator<FilterOption> {
        @Override public FilterOption createFromParcel(Parcel source) {
            return new FilterOption(source);
        }

        @Override public FilterOption[] newArray(int size) {
            return new FilterOption[size];
        }
    }
}
