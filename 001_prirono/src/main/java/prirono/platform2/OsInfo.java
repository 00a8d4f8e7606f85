/*
 * Abstract description of the operating system: a numeric type code and a description written into
 * an OctoBuffer.
 */
package prirono.platform2;

import prirono.io.OctoBuffer;

public abstract class OsInfo{

	public OsInfo() {
	}

	public abstract int getOsType();
	public abstract void describe(OctoBuffer baa);


}
