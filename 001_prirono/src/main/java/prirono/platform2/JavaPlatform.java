/*
 * Platform implementation for a standard Java runtime. Time comes from Diagnostics.elapsedMillis,
 * the random seed from the wall clock and the version from the java.version property. The TCP
 * factory, UDP factory, policy and settings methods return null, and connectLimit and
 * getNativeThreadId return -1. Host names resolve through InetAddress.getAllByName under a lock
 * and are converted one by one into IpAddress values.
 */
package prirono.platform2;

import java.net.InetAddress;
import java.net.UnknownHostException;

import prirono.AbstractFlag;
import prirono.Assert;
import prirono.DatagramSocketFactory;
import prirono.IpAddress;
import prirono.EngineLog;
import prirono.PolicyHolder;
import prirono.SettingsSource;
import prirono.TcpSocketFactory;
import prirono.xml.XmlNode;
import prirono.platform.Diagnostics;

public final class JavaPlatform implements Platform {
	private final String name;
	private final JavaOsInfo osInfo;


	public JavaPlatform(String name_){
		name=name_;
		osInfo=new JavaOsInfo();

	}

	@Override
	public long currentBaseTime() {
		return Diagnostics.elapsedMillis();
	}

	@Override
	public OsInfo getOsInfo() {
		return osInfo;
	}
	
	@Override
	public void sleep(int ms) {
		try{
			Thread.sleep(ms);
		}catch(InterruptedException e){
			// An interrupt ends the sleep early and is reported through Assert.check, not
			// rethrown.
			Assert.check(false,"Got an interrupted exception");
		}
	}

	@Override
	public void prepareKill() {
		EngineLog.log("Asked to log system state - not implemented on linux", 15, "PlatJava");
	}

	@Override
	public void markThread(boolean enabled) {
	}

	@Override
	public DatagramSocketFactory createUdpFactory(XmlNode elem, int max) {
		return null;
	}

	@Override
	public final int connectLimit() {
		return -1;
	}

	@Override
	public PolicyHolder policyFor(XmlNode elem) {
		return null;
	}

	@Override
	public SettingsSource getSettings() {
		return null;
	}

	@Override
	public long getRandomSeed() {
		return System.currentTimeMillis();
	}

	@Override
	public String getVersion() {
		return System.getProperty("java.version");
	}

	@Override
	public TcpSocketFactory createTcpFactory(XmlNode elem) {
		return null;
	}
	
	@Override
	public boolean prefersJavaSockets(){
		return true;
	}

	@Override
	public final String getName() {
		return name;
	}
	
	@Override
	public IpAddress[] resolveAll(String host) throws UnknownHostException{
		InetAddress[] addrs;
		
		// Lookups are serialized on this instance's dnsLock, so concurrent resolveAll calls wait
		// for each other.
		synchronized (dnsLock) {
			addrs = InetAddress.getAllByName(host);
		}
		
		// A null or empty result becomes an UnknownHostException, so a normal return always holds
		// at least one address.
		if(addrs == null){
			EngineLog.log("GetAllByName returned null for host "+host, 5, "PlatJava");
			UnknownHostException e = new UnknownHostException("Null array for host "+host);
			throw e;
		}
		
		if(addrs.length==0){
			UnknownHostException e = new UnknownHostException("Empty array for host "+host);
			throw e;
		}
		
		IpAddress[] res = new IpAddress[addrs.length];
		for(int i=0;i<addrs.length;i++){
			InetAddress ai = addrs[i];
			IpAddress ia = new IpAddress(ai); 
			res[i]=ia;
		}
		return res;
	}

	@Override
	public long getNativeThreadId() {
		return -1;
	}
	
	/**
	 * Although declared last, this field is set during construction, before resolveAll can run.
	 */
	final AbstractFlag dnsLock = AbstractFlag.lockFor("PlatformJava DNS");
}
