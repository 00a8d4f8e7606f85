/*
 * Screen object that adds a list of filter options, read from the JSON "filter" array and
 * parcelled after ScreenObject's own fields.
 */
package de.renmezo.seventv.models;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GridPage extends ScreenObject {

	public static final GridPageCreator CREATOR = new GridPageCreator();

	@JsonProperty("filter")
	private List<FilterOption> filter = new ArrayList<FilterOption>();

	public GridPage() {
	}

	/**
	 * Superclass fields come first, then the filter list, matching writeToParcel.
	 */
	public GridPage(Parcel source) {
		super(source);
		source.readList(filter, getClass().getClassLoader());
	}

	public List<FilterOption> getFilter() {
		return filter;
	}

	/**
	 * Replaces the list reference; a null here would be handed straight to writeList.
	 */
	public void setFilter(List<FilterOption> filter) {
		this.filter = filter;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeList(filter);
	}

	public static class GridPageCreator implements Creator<GridPage> {

		@Override
		public GridPage createFromParcel(Parcel source) {
			return new GridPage(source);
		}

		@Override
		public GridPage[] newArray(int size) {
			return new GridPage[size];
		}
	}
}
