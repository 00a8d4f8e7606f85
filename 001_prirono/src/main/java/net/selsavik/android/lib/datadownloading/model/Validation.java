/*
 * Jackson-bound pair of a field name and its error text.
 */
package net.selsavik.android.lib.datadownloading.model;

import org.codehaus.jackson.annotate.JsonProperty;

public class Validation {

	@JsonProperty
	String field;
	@JsonProperty
	String error;
}
