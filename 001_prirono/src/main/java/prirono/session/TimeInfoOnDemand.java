/*
 * On-demand time info read from a state element: isLive is fixed to false, the position comes from
 * "currenttime", and every other field reads one attribute and defaults to -1.
 */
package prirono.session;

import prirono.io.AttributeParser;
import prirono.xml.XmlNode;

/**
 * Time info about an on-demand session
 */
public final class TimeInfoOnDemand extends TimeInfo {
	public final long startTime;
	public final long endTime;
	
	/**
	 * Offset in per mille.
	 */
	public final long promilleOffset;
	/**
	 * Byte counter from "skippedbytes"; -1 means the attribute was absent, which differs from a
	 * real value of 0.
	 */
	public final long skippedBytes;
	
	/**
	 * The media and byte counters below each map to one lower-case attribute, such as mediaindex,
	 * filesize or writtenbytes.
	 */
	public final long mediaIndex;
	public final long mediaSize;
	public final long fileSize;
	public final long byteOffset;
	public final long headerSize;
	public final long writtenBytes;
	

	
	protected TimeInfoOnDemand(long wallClock, XmlNode stateAttributes) {
		super(false, wallClock, AttributeParser.getLongLenient(stateAttributes, "currenttime", -1));
		this.startTime = AttributeParser.getLongLenient(stateAttributes, "starttime", -1);
		this.endTime = AttributeParser.getLongLenient(stateAttributes, "endtime", -1);
		// Read from the short attribute name "pm"; in per mille, a value of 500 is 500/1000, or
		// half.
		this.promilleOffset = AttributeParser.getLongLenient(stateAttributes, "pm", -1);
		this.skippedBytes = AttributeParser.getLongLenient(stateAttributes, "skippedbytes", -1);		
		this.mediaIndex = AttributeParser.getLongLenient(stateAttributes, "mediaindex", -1);
		this.mediaSize = AttributeParser.getLongLenient(stateAttributes, "mediasize", -1);
		this.fileSize = AttributeParser.getLongLenient(stateAttributes, "filesize", -1);
		this.byteOffset = AttributeParser.getLongLenient(stateAttributes, "byteoffset", -1);
		this.headerSize = AttributeParser.getLongLenient(stateAttributes, "headersize", -1);
		this.writtenBytes = AttributeParser.getLongLenient(stateAttributes, "writtenbytes", -1);
	}
}
