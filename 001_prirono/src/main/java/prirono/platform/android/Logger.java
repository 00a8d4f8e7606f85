/*
 * Declares a sink that records a message tagged with a kind string.
 */
package prirono.platform.android;

public interface Logger{
	public void log(String kind, String message);
}
