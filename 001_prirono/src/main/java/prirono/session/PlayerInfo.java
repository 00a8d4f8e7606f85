/*
 * An immutable description of one media player, whose id, name and version can be written out as a
 * player XML element.
 */
package prirono.session;

import prirono.xml.XmlElement;

/**
 * Information about the players available on this machine.
 */
public final class PlayerInfo {

    public PlayerInfo(String aId, String aName, String aVersion, String aPath, boolean aIsSeekable, boolean aIsLiveCapable) {
        playerId = aId;
        playerName = aName;
        playerVersion = aVersion;
        playerUrl=aPath;
        seekable =  aIsSeekable;
        liveCapable = aIsLiveCapable;
    }

    final String playerId;
    final String playerName;
    final String playerVersion;
    final String playerUrl;
    final boolean seekable;
    final boolean liveCapable;

    /**
     * Only the id, name and version become attributes; the path and the seekable and live flags
     * are kept but not written here.
     */
    public XmlElement toPlayerElement() {
        return new XmlElement("player")
            .setAttribute("id",playerId)
            .setAttribute("name",playerName)
            .setAttribute("version",playerVersion);
    }
}
