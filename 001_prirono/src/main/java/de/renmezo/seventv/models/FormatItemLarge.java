/*
 * FormatItem subtype that adds no fields, only its own creator, so an unparcelled object keeps the
 * FormatItemLarge type.
 */
package de.renmezo.seventv.models;

import android.os.Parcel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FormatItemLarge extends FormatItem {

    /**
     * This CREATOR rebuilds the subclass itself.
     */
    public static final FormatItemLargeCreator CREATOR = new FormatItemLargeCreator();

    public FormatItemLarge() {}

    /**
     * The parcel layout is FormatItem's unchanged.
     */
    public FormatItemLarge(Parcel source) { super(source); }

    @Override
    public void writeToParcel(Parcel dest, int flags) { super.writeToParcel(dest, flags); }

    public static class FormatItemLargeCreator implements Creator<FormatItemLarge> {

        @Override
        public FormatItemLarge createFromParcel(Parcel source) {
            return new FormatItemLarge(source);
        }

        @Override
        public FormatItemLarge[] newArray(int size) {
            return new FormatItemLarge[size];
        }
    }
}
