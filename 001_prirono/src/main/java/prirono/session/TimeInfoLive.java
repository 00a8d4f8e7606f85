/*
 * Live time info read from a state element; every position attribute defaults to -1 when it is
 * missing, so callers should treat -1 as unknown.
 */
package prirono.session;

import prirono.io.AttributeParser;
import prirono.xml.XmlNode;

/**
 * Time info about a live session
 */
public final class TimeInfoLive extends TimeInfo {
	public final long lastFrame;
	public final long maxLive;
	public final long currentdownloaded;
	
	protected TimeInfoLive(long wallClock, XmlNode stateAttributes) {
		// The position comes from "current"; the on-demand variant reads "currenttime" instead.
		super(true, wallClock, AttributeParser.getLongLenient(stateAttributes, "current", -1));
		this.lastFrame = AttributeParser.getLongLenient(stateAttributes, "lastframe", -1);
		this.maxLive = AttributeParser.getLongLenient(stateAttributes, "maxlive", -1);
		this.currentdownloaded = AttributeParser.getLongLenient(stateAttributes, "currentdownloaded", -1);
	}
}
