/*
 * Screen object that carries the index of a selected screen object, read from JSON and parcelled
 * after ScreenObject's fields.
 */
package de.renmezo.seventv.models;

import android.os.Parcel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HomeHeader extends ScreenObject {

	public static final HomeHeaderCreator CREATOR = new HomeHeaderCreator();

	@JsonProperty("selected_screen_object_index")
	private int selectedScreenObjectIndex;


	public HomeHeader() {
	}

	/**
	 * The index is read after the superclass fields, matching writeToParcel.
	 */
	public HomeHeader(Parcel source) {
		super(source);
		selectedScreenObjectIndex = source.readInt();
	}

	public int getSelectedScreenObjectIndex() {
		return selectedScreenObjectIndex;
	}

	public void setSelectedScreenObjectIndex(int selectedScreenObjectIndex) {
		this.selectedScreenObjectIndex = selectedScreenObjectIndex;
	}

	/**
	 * Always passes and skips ScreenObject's checks, so a header is never rejected.
	 */
	@Override
	public boolean sanitize() {
		return true;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(selectedScreenObjectIndex);
	}

	public static class HomeHeaderCreator implements Creator<HomeHeader> {

		@Override
		public HomeHeader createFromParcel(Parcel source) {
			return new HomeHeader(source);
		}

		@Override
		public HomeHeader[] newArray(int size) {
			return new HomeHeader[size];
		}
	}
}
