package net.selsavik.android.lib.datadownloading.model;

import java.util.ArrayList;
import java.util.Collection;

public abstract class SanitizableModel implements Sanitizable {

	/**
	 * Returns the model only if it is a SanitizableModel whose sanitize() returns true; null or
	 * any other type gives null.
	 */
	public static Object sanitize(Object data) {

		Object result = null;
		if (data != null) {

			if (data instanceof SanitizableModel) {
				SanitizableModel model = (SanitizableModel) data;
				if (model.sanitize()) {
					result = model;
				} else  {
					result = null;
				}
			} else {
				//there is data, but not the expected type
				result = null;
			}
		}
		return result;
	}

	// removes the models that fail sanitizing from the given collection
	public static void sanitizeModelList(Collection<? extends SanitizableModel> data)
	{
		// Loops over a copy so that failed models can be removed from the original without a
		// ConcurrentModificationException.
		ArrayList<SanitizableModel> list = new ArrayList<SanitizableModel>();
		list.addAll(data);
		
		for (SanitizableModel model : list) {
			if (!model.sanitize()) {
				data.remove(model);
			}
		}
	}
}
