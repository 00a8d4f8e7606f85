/*
 * Screen subtype with no fields of its own, so all of its state and parcel layout come from
 * Screen. The CREATOR exists so that an unparcelled instance is rebuilt as ErrorScreen rather than
 * Screen.
 */
package de.renmezo.seventv.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ErrorScreen extends Screen {

    public static final ErrorScreenCreator CREATOR = new ErrorScreenCreator();

    public ErrorScreen(Parcel in) {
        super(in);
    }

    public ErrorScreen() {
        super();
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static class ErrorScreenCreator implements Parcelable.Creator<ErrorScreen> {
        @Override public ErrorScreen createFromParcel(Parcel source) {
            return new ErrorScreen(source);
        }

        @Override public ErrorScreen[] newArray(int size) {
            return new ErrorScreen[size];
        }
    }
}
