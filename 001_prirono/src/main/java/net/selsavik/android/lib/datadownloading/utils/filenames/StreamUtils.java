package net.selsavik.android.lib.datadownloading.utils.filenames;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public class StreamUtils {

	/**
	 * Both given streams are closed after a successful copy and must not be used afterwards.
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		BufferedOutputStream out = new BufferedOutputStream(output);
		BufferedInputStream in = new BufferedInputStream(input);
		IOUtils.copy(in, out);
		// closing the buffered output also flushes it
		IOUtils.closeQuietly(in);
		// flush and close explicitly, so a failing final write is reported.
		out.flush();
		out.close();
	}
}
