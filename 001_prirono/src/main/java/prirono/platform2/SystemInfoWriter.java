/*
 * Appends the OS type as a zig-zag varint, then the OS description, then the platform info block.
 * It returns the same buffer it was given.
 */
package prirono.platform2;

import prirono.io.OctoBuffer;

public final class SystemInfoWriter{
	public static final OctoBuffer write(OctoBuffer baa){
		OsInfo info=PlatformRegistry.getOsInfo();

		baa.writeZigZagVarLong(info.getOsType());
		info.describe(baa);

		PlatformInfo.populate(baa);
		return baa;
	}
}
