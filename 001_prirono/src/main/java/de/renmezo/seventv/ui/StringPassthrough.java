package de.renmezo.seventv.ui;

public class StringPassthrough {

	/**
	 * Returns the given string unchanged.
	 */
	public static String passthrough(String originalString) {
		// The same reference is returned, including null.
		return originalString;
	}
}
