package prirono.platform2;

import prirono.DatagramSocketFactory;
import prirono.Marker;
import prirono.Marker2;
import prirono.PlatformFeature;
import prirono.PolicyHolder;
import prirono.SettingsSource;
import prirono.SocketHolder;
import prirono.Token;
import prirono.xml.XmlNode;

public interface Platform extends Identifiable, Marker, Token, PlatformFeature, Marker2{
	public String getName();
	public String getVersion();
	public SettingsSource getSettings();
	public OsInfo getOsInfo();
	public long currentTimeMillis();

	/**
	 * The amount of (physical) memory the platform has. 
	 * @return the total amount of (physical) memory as reported by the operating system.
	 */
	public long getMemory();
	
	/**
	 * JavaPlatform returns null from this method, getSocketHolder, getPolicy and getSettings, so
	 * callers must handle null.
	 */
	public DatagramSocketFactory openDatagramSocket(final XmlNode elem, int max);
	public void sleep(int ms);
	public void setEnabled(boolean enabled);
	public boolean isAvailable();
	public void logState();
	/**
	 * May return -1 when the count is unknown, as JavaPlatform does.
	 */
	public int getCpuCount();
	public long getTime();
	
	/**
	 * Gets a socket holder for the provided socket specification in the XML node. 
	 */
	public SocketHolder getSocketHolder(XmlNode sp);
	
	public PolicyHolder getPolicy(XmlNode elem);
	
}
