/*
 * Holds the single current Platform, a JavaPlatform named "java", and forwards name and OS info
 * lookups to it.
 */
package prirono.platform2;

public final class PlatformRegistry {
	static private Platform current = new JavaPlatform("java");

	public final static String getName(){
		return current.getName();

	}

	public final static Platform getPlatform(){
		return current;
	}
	
	public final static OsInfo getOsInfo() {
		return current.getOsInfo();
	}
}
