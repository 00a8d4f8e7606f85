/*
 * Plain holder of four status strings that are copied into the attributes of nwstatus messages.
 */
package prirono.platform.android.dalvik;

public final class NetworkStatus {
	
	public String state;
	public String detailedState;
	public String type;
	public String subtype;

	public NetworkStatus(){
	}
}
