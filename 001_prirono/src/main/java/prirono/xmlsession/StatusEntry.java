/*
 * Immutable status record for one key: its text, numeric level and optional message. getStatusName
 * turns the level into a word through StreamStatus.levelName.
 */
package prirono.xmlsession;

public final class StatusEntry {
	public final String text;
	public final int level;
	public final String key;
	public final String message;
	
	public StatusEntry(String key, String text, int level, String message) {
		this.text = text;
		this.level = level;
		this.key = key;
		this.message = message;
	}
	
	public String getStatusName() {
		return StreamStatus.levelName(level);
	}
}
