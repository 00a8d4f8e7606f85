package prirono.platform2;

import prirono.DatagramSocketFactory;
import prirono.Marker;
import prirono.Marker2;
import prirono.HostResolver;
import prirono.PolicyHolder;
import prirono.SettingsSource;
import prirono.TcpSocketFactory;
import prirono.Token;
import prirono.xml.XmlNode;

public interface Platform extends Identifiable, Marker, Token, HostResolver, Marker2{
	public String getName();
	public String getVersion();
	public SettingsSource getSettings();
	public OsInfo getOsInfo();
	public long getRandomSeed();

	/**
	 * The amount of (physical) memory the platform has. 
	 * @return the total amount of (physical) memory as reported by the operating system.
	 */
	public long getNativeThreadId();
	
	/**
	 * JavaPlatform returns null from this method, createTcpFactory, policyFor and getSettings, so
	 * callers must handle null.
	 */
	public DatagramSocketFactory createUdpFactory(final XmlNode elem, int max);
	public void sleep(int ms);
	public void markThread(boolean enabled);
	public boolean prefersJavaSockets();
	public void prepareKill();
	/**
	 * May return -1 when the count is unknown, as JavaPlatform does.
	 */
	public int connectLimit();
	public long currentBaseTime();
	
	/**
	 * Gets a socket holder for the provided socket specification in the XML node. 
	 */
	public TcpSocketFactory createTcpFactory(XmlNode sp);
	
	public PolicyHolder policyFor(XmlNode elem);
	
}
