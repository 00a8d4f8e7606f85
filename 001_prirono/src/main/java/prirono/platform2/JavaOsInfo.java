/*
 * OsInfo for the plain Java platform: type code 6, a fixed name string and a length-prefixed
 * description.
 */
package prirono.platform2;

import prirono.io.OctoBuffer;

public final class JavaOsInfo extends OsInfo{
	public JavaOsInfo(){
	}


	@Override
	public String toString(){
		StringBuilder sb=new StringBuilder(128);
		sb.append("OS name: Java"); 
		return sb.toString();
	}

	@Override
	public int getOsType() {
		return 6;
	}

	@Override
	public void describe(OctoBuffer baa) {
		// Nothing is written between taking the position and writing the length prefix.
		long p = baa.takePosition();
		baa.writeLengthPrefix(p);
	}

}
