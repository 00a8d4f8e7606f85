/*
 * GridPage subtype that also records which context it is shown in, as one of the two int
 * constants. It parcels that int after GridPage's fields.
 */
package de.renmezo.seventv.models;

import android.os.Parcel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GridPageFavs extends GridPage {

	public static final GridPageFavsCreator CREATOR = new GridPageFavsCreator();

	public static final int CONTEXT_TYPE_FORMAT_OVERVIEW = 0;
	public static final int CONTEXT_TYPE_FAVORITES_LIST = 1;

	/**
	 * Defaults to the format-overview context unless a caller sets it; the field has no
	 * JsonProperty annotation.
	 */
	private int contextType = CONTEXT_TYPE_FORMAT_OVERVIEW;

	public GridPageFavs() {
	}

	/**
	 * Reads the int last, after GridPage's fields and filters, the same order writeToParcel uses.
	 */
	public GridPageFavs(Parcel source) {
		super(source);
		contextType = source.readInt();
	}

	public int getContextType() {
		return contextType;
	}

	public void setContextType(int contextType) {
		this.contextType = contextType;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(contextType);
	}

	public static class GridPageFavsCreator implements Creator<GridPageFavs> {

		@Override
		public GridPageFavs createFromParcel(Parcel source) {
			return new GridPageFavs(source);
		}

		@Override
		public GridPageFavs[] newArray(int size) {
			return new GridPageFavs[size];
		}
	}
}
