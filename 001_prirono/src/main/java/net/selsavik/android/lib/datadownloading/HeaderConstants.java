/*
 * Holds the Accept-Language HTTP header name as a shared constant.
 */
package net.selsavik.android.lib.datadownloading;

public class HeaderConstants {
	public static final String ACCEPT_LANGUAGE_HEADER = "Accept-Language";
}
