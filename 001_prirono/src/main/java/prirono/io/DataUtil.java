/*
 * Byte helpers: a shared Random seeded by the platform, a multiply-by-17 hash over a byte range,
 * and gzip decompression of an input source into an OctoBuffer inside a named diagnostics task.
 */
package prirono.io;

import java.io.IOException;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import prirono.platform.Diagnostics;
import prirono.platform2.PlatformRegistry;

public final class DataUtil {

	public static final Random random = new Random(PlatformRegistry.getPlatform().getRandomSeed());

	public static int hashBytes(final byte[] data, int offset, final int length, int hash) {
		for (final int limit = offset + length; offset < limit; offset++) {
			// Bytes are added as signed values, so 0xFF adds -1, and the int wraps silently on
			// overflow.
			hash = hash * 17 + data[offset];
		}
		return hash;
	}

	public static OctoBuffer readGzipped(final InputSource in, final int bufSize) throws IOException {
		final Runnable taskBack = Diagnostics.createNamedRunnable("gunzipping obv");
		try {
			final OctoBuffer buf = new OctoBuffer(in.available());
			final GZIPInputStream gzipIn = new GZIPInputStream(in.asInputStream());
			buf.readFromStream(gzipIn, bufSize, true);
			gzipIn.close();
			return buf;
		} finally {
			// Runs whether decompression returns normally or throws.
			taskBack.run();
		}
	}

}
