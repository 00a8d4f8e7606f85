/*
 * Holds a string in which null means unset, and reports changes. updateValue("a") from null stores
 * it and returns true, and a repeat returns false.
 */
package prirono.session;

public final class StringChangeTracker
{
	boolean updateValue(String paramString) {
		if ((paramString != null) && (!paramString.equals(this.value))) {
			this.value = paramString;
			return true;
		}
		return false;
	}

	boolean clearValue() {
		if (this.value != null) {
			this.value = null;

			return true;
		}
		return false;
	}

	public StringChangeTracker(PlaySession paramPlaySession) {
		this.owner = paramPlaySession;
	}

	String value = null;
	final PlaySession owner;
}
