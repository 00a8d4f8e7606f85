/*
 * A Parcelable midroll position, given either as a percentage or as a time value, with its type
 * and value clamped into range on construction.
 */
package de.obvovan.vap;

import android.os.Parcel;
import android.os.Parcelable;

public class MidrollBreakpoint implements Parcelable {

    private int type;
    private long value;

    /**
     * Type codes; the constructor treats anything outside TYPE_PERCENT..TYPE_TIME as TYPE_TIME.
     */
    public static int TYPE_PERCENT = 0;
    public static int TYPE_TIME = 1;
    public static int DEFAULT_TYPE = TYPE_TIME;

    public MidrollBreakpoint(Parcel p) {
        readFromParcel(p);
    }

    /**
     * Reads in the same order writeToParcel writes, int type then long value; changing one order
     * requires changing the other.
     */
    public void readFromParcel(Parcel p) {
        type = p.readInt();
        value = p.readLong();
    }

    public MidrollBreakpoint(long value, int type) {
        if (type > TYPE_TIME) {
            type = TYPE_TIME;
        } else if (type < TYPE_PERCENT) {
            type = TYPE_TIME;
        }
        this.type = type;

        // Validate value to be valid percentage
        if (type == TYPE_PERCENT) {
            if (value > 100) {
                value = 100;
            } else if (value < 0) {
                value = 0;
            }
        } else {
            if (value < 0) {
                value = 0;
            }
        }

        this.value = value;
    }

    public long getValue() {
        return value;
    }

    public int getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(type);
        parcel.writeLong(value);
    }

    public static final Parcelable.Creator<MidrollBreakpoint> CREATOR = new Parcelable.Creator<MidrollBreakpoint>() {
        @Override
        public MidrollBreakpoint createFromParcel(Parcel p) {
            return new MidrollBreakpoint(p);
        }

        @Override
        public MidrollBreakpoint[] newArray(int i) {
            return new MidrollBreakpoint[i];
        }
    };

    /**
     * Switches to a time breakpoint without the clamping the constructor applies.
     */
    public void setTimeValue(long timeValue) {
        this.value = timeValue;
        type = TYPE_TIME;
    }
}
