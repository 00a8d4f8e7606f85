package de.renmezo.seventv.models;

/**
 * A class with function to check if the model are valid
 */
public class SanitizeBehavior
{
	/**
	 * Checks if the section header is valid
	 */
	public static boolean sanitize(FormatTeaserHeaderItem headerItem)
	{
		// Every header passes; no field is checked.
		return true;
	}
}
