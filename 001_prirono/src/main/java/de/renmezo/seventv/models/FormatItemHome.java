/*
 * FormatItem subtype with no fields of its own: JSON mapping, parcelling and sanitize all defer to
 * FormatItem, and its own creator makes unparcelled objects come back as FormatItemHome.
 */
package de.renmezo.seventv.models;

import android.os.Parcel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FormatItemHome extends FormatItem {

    /**
     * Unparcelling via CREATOR yields a FormatItemHome.
     */
    public static final FormatItemHomeCreator CREATOR = new FormatItemHomeCreator();

    public FormatItemHome() {}

    /**
     * Reads exactly what FormatItem writes, since this type adds nothing to the parcel.
     */
    public FormatItemHome(Parcel source) { super(source); }

    /**
     * Only delegates, so a non-empty link is still required.
     */
    @Override public boolean sanitize() { return super.sanitize(); }

    @Override
    public void writeToParcel(Parcel dest, int flags) { super.writeToParcel(dest, flags); }

    public static class FormatItemHomeCreator implements Creator<FormatItemHome> {

        @Override
        public FormatItemHome createFromParcel(Parcel source) {
            return new FormatItemHome(source);
        }

        @Override
        public FormatItemHome[] newArray(int size) {
            return new FormatItemHome[size];
        }
    }
}
