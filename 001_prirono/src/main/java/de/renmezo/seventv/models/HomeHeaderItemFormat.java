/*
 * HomeHeaderItem subtype with no fields of its own: parcelling and validation are
 * HomeHeaderItem's, and its creator rebuilds the subtype.
 */
package de.renmezo.seventv.models;

import android.os.Parcel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HomeHeaderItemFormat extends HomeHeaderItem {

	public static final HomeHeaderItemFormatCreator CREATOR = new HomeHeaderItemFormatCreator();

	public HomeHeaderItemFormat() {
	}

	/**
	 * The parcel layout is HomeHeaderItem's unchanged.
	 */
	public HomeHeaderItemFormat(Parcel source) {
		super(source);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

	public static class HomeHeaderItemFormatCreator implements Creator<HomeHeaderItemFormat> {

		@Override
		public HomeHeaderItemFormat createFromParcel(Parcel source) {
			return new HomeHeaderItemFormat(source);
		}

		@Override
		public HomeHeaderItemFormat[] newArray(int size) {
			return new HomeHeaderItemFormat[size];
		}
	}

}
