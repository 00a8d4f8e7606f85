package de.renmezo.seventv.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * data representation of the "VerticalItemList"
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VerticalItemList extends ScreenObject {

    public static final String TAG = VerticalItemList.class.getSimpleName();

    public static final VerticalItemListCreator CREATOR = new VerticalItemListCreator();

    private boolean today = false;

    /**
     * The inherited constructor sets the type to "VerticalItemList".
     */
    public VerticalItemList() {
    }

    /**
     * Reads the inherited Screen state via super(in), then the today flag;
     * the order must match writeToParcel.
     */
    public VerticalItemList(Parcel in) {
        super(in);
        today = (1 == in.readByte());
    }

    public boolean isToday() {
        return today;
    }

    public void setToday(boolean today) {
        this.today = today;
    }

    /**
     * Throws if getScreenObjects() returns null.
     */
    public int size() {
        return getScreenObjects().size();
    }

    /**
     * Writes the inherited Screen data, then the today flag as one byte, 1 for true and 0 for false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (today ? 1 : 0));
    }

    public static class VerticalItemListCreator implements Parcelable.Creator<VerticalItemList> {

        @Override
        public VerticalItemList createFromParcel(Parcel source) {
            return new VerticalItemList(source);
        }

        @Override
        public VerticalItemList[] newArray(int size) {
            return new VerticalItemList[size];
        }
    }
}
