package de.renmezo.seventv.models;

import android.os.Parcel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FormatItemHome extends FormatItem {

    /**
     * This reuses FormatItem's creator, so unparcelling via CREATOR yields a FormatItem, not a
     * FormatItemHome.
     */
    public static final FormatItemCreator CREATOR = new FormatItemCreator();

    public FormatItemHome() {}

    public FormatItemHome(Parcel source) { super(source); }

    @Override public boolean sanitize() { return super.sanitize(); }

    @Override
    public void writeToParcel(Parcel dest, int flags) { super.writeToParcel(dest, flags); }

    /**
     * Not referenced by CREATOR in this class.
     */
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
