package prirono.platform2;

import prirono.io.DataBuffer;

public final class SystemInfoWriter{
	/**
	 * Order on the wire: OS type, the OS description block, then the platform block. Readers
	 * depend on this order.
	 */
	public static final DataBuffer write(DataBuffer baa){
		OsInfo info=PlatformRegistry.getOsInfo();

		baa.writeZigZagVarLong(info.getOsType());
		info.describe(baa);

		PlatformInfo.populate(baa);
		return baa;
	}
}
