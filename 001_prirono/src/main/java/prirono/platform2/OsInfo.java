package prirono.platform2;

import prirono.io.DataBuffer;

/**
 * Supplies a numeric OS type and writes an OS-specific description block.
 */
public abstract class OsInfo{

	public OsInfo() {
	}

	public abstract int getOsType();
	public abstract void describe(DataBuffer baa);


}
