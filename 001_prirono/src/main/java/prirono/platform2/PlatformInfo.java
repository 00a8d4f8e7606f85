/*
 * Writes a length-prefixed block of four C strings, the platform name and three fixed labels,
 * followed by a zig-zag varint constant.
 */
package prirono.platform2;

import prirono.io.OctoBuffer;

public final class PlatformInfo {
	public static final void populate(OctoBuffer baa) {
		long lpos = baa.takePosition();

		setField(baa, PlatformRegistry.getName());
		setField(baa, "140708B@v322");
		setField(baa, "v322");
		setField(baa, "android-sdk");
		baa.writeZigZagVarLong(1404800591202L);

		baa.writeLengthPrefix(lpos);
	}

	private static final int setField(OctoBuffer baa, String field) {
		// A null name becomes an empty string, so the block always holds four strings.
		if(field==null)
			field = "";
		return baa.writeCString(field);
	}

}
