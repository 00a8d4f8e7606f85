/*
 * Wraps the list of ScreenObject entries found under the JSON key "objects". Jackson fills the
 * list, sanitize reports failure and logs when it is missing, and the Parcel constructor and
 * writeToParcel pass the list on unchanged.
 */
package de.renmezo.seventv.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import java.util.ArrayList;
import java.util.List;

import net.selsavik.android.lib.datadownloading.model.SanitizableModel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ObjectList extends SanitizableModel implements Parcelable
{
	/**
	 * Stays null after the no-arg constructor until deserialization or setScreenObjects assigns
	 * it.
	 */
	@JsonProperty("objects")
	private List<ScreenObject> screenObjects;

	@Override
	public int describeContents()
	{
		return 0;
	}

	public ObjectList()
	{
		super();
	}

	public ObjectList(Parcel in)
	{
		// A fresh list is needed because readList only adds into an existing list.
		screenObjects = new ArrayList<ScreenObject>();
		in.readList(screenObjects, getClass().getClassLoader());
	}

	public List<ScreenObject> getScreenObjects()
	{
		return this.screenObjects;
	}

	public void setScreenObjects(List<ScreenObject> screenObjects)
	{
		this.screenObjects = screenObjects;
	}

	@Override
	public boolean sanitize()
	{
		// Only the list's presence is checked; its entries are not sanitized.
		boolean result = true;
		if (this.screenObjects == null)
		{
			result = false;
			DebugingUtils.e(this, "Could not sanitize: Screenobjects null");
		}

		return result;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeList(this.screenObjects);
	}

	public static class ObjectListCreator implements Parcelable.Creator<ObjectList>
	{
		@Override
		public ObjectList createFromParcel(Parcel source)
		{
			return new ObjectList(source);
		}

		@Override
		public ObjectList[] newArray(int size)
		{
			return new ObjectList[size];
		}
	}

	public static final ObjectListCreator CREATOR = new ObjectListCreator();
}
