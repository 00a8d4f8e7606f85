package prirono.xmlsession;

import prirono.Assert;
import prirono.collections.Cursor;
import prirono.collections.EntryIterable;
import prirono.collections.ObjectHashMap;
import prirono.collections.RingList;
import prirono.io.AttributeParser;
import prirono.io.CodecException;
import prirono.xml.XmlElement;
import prirono.xml.XmlNode;

/** Keeps key-value data and status entries read from a statuses node.
 * <br>There is no relation between the key of the data and the key in the StatusEntrys in the statuses.
 */
public final class StreamStatus {
	private final ObjectHashMap values = new ObjectHashMap();
	private final ObjectHashMap statuses = new ObjectHashMap();

	/**
	 * Levels 0 to 4 run from worst to best; any other value, Integer.MAX_VALUE included, maps to
	 * "unknown".
	 */
	public static String levelName(int level) {
		String levelName;
		switch (level) {
		case 0:
			levelName = "error";
			break;
		case 1:
			levelName = "trouble";
			break;
		case 2:
			levelName = "starting";
			break;
		case 3:
			levelName = "ready";
			break;
		case 4:
			levelName = "ok";
			break;
		case Integer.MAX_VALUE:
			levelName = "unknown";
			break;
		default:
			levelName = "unknown";
			break;
		}
		return levelName;
	}

	/** Changes the status of a given stream. */
	public String putStatus(String streamId, String value, int level, String message) {
		// A null value is not allowed at the error and trouble levels.
		if (value == null && (level == 0 || level == 1))
			Assert.check(false,
					"prirono.client.streamui.pm.StreamUIStatus.java(StreamUIStatus.java:183)");
		
		// A later status for the same stream id replaces the earlier one.
		statuses.put(streamId, new StatusEntry(streamId, value, level, message));
		return value;
	}
	
	public StatusEntry getStatus(String streamId) {
		return (StatusEntry)statuses.get(streamId);
	}

	/** Changes the status of a given stream. */
	public String putStatus(String streamId, String value, int level) {
		return putStatus(streamId, value, level, null);
	}
	
	/** Returns the lowest level of the StatusEntries in statuses. */
	public int minLevel() {
		// With no entries this returns Integer.MAX_VALUE, which levelName shows as "unknown".
		EntryIterable iter = statuses.getLastEntry();
		int value = Integer.MAX_VALUE;
		while (iter.hasNext())
			value = Math.min(value, ((StatusEntry)iter.nextValue()).level);
		return value;
	}

	public StreamStatus(XmlNode node) throws CodecException {
		this();
		XmlNode statuses = node.getSingleChild("statuses", null);
		if (statuses != null) {
			{
				// Each data child must carry key and value attributes, or a CodecException is
				// thrown.
				Cursor iter = statuses.getChildrenNamed("data").getIndex();
				while (iter.hasNext()) {
					XmlElement child = (XmlElement)iter.nextKey();
					values.put(child.getRequiredAttribute("key"), child.getRequiredAttribute("value"));
				}
			}
			{
				Cursor iter = statuses.getChildrenNamed("status").getIndex();
				while (iter.hasNext()) {
					XmlElement child = (XmlElement)iter.nextKey();
					final String streamId = child.getRequiredAttribute("key");
					// A status without a level gets Integer.MAX_VALUE, so it ranks above every
					// known level in minLevel.
					putStatus(streamId, child.getAttribute("text", null), AttributeParser.getIntOrDefault(child, "level", Integer.MAX_VALUE));
				}
			}
		}
		// No else clause; if there is no status do not change anything at all
	}
	
	/** Returns an array that store references to all StatusEntries that has a lower
	 * level than the given argument. 
	 */
	public StatusEntry[] statusesBelow(int level) {
		// For example, statusesBelow(3) returns the error, trouble and starting entries.
		RingList list = new RingList();
		EntryIterable iter = statuses.getLastEntry();
		while (iter.hasNext()) {
			StatusEntry entry = (StatusEntry) iter.nextValue();
			if (entry.level < level)
				list.accepts(entry);
		}
		StatusEntry[] result = new StatusEntry[list.size()];
		list.fillArray(result);
		return result;
	}

	public StreamStatus() {
		super();
	}

	public void merge(StreamStatus otherStreamStatus) {
		// Combines the values and statuses of the other status object into this one.
		values.addAll(otherStreamStatus.values);
		statuses.addAll(otherStreamStatus.statuses);
	}

	public static boolean hasStatuses(XmlNode node) {
		return node.hasChild("statuses");
	}
}
