/*
 * Keeps one random UUID per app install in a file under the app's files directory, and caches it
 * in a static field after the first successful read.
 */
package de.b.a.log;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class InstallationId {
	private static String id = null;

	public static String getInstallationId(Context context) {
		// If creating or reading the file fails, id stays null and the next call tries again.
		if (id == null) {
			File installation = new File(context.getFilesDir(), "peltezo_lib");
			if (!installation.exists()) {
				installation.mkdirs();
			}

			installation = new File(installation, "installation.id");
			try {
				if (!installation.exists()) {
					writeInstallationId(installation);
				}
				id = readInstallationId(installation);
			} catch (Exception e) {

			}
		}
		
		return id;
	}

	private static String readInstallationId(File file) throws IOException {
		RandomAccessFile f = new RandomAccessFile(file, "r");
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();
		// The bytes are decoded with the platform default charset, which is also the charset
		// writeInstallationId used to encode them.
		return new String(bytes);
	}

	private static void writeInstallationId(File file) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		String id = UUID.randomUUID().toString();
		out.write(id.getBytes());
		out.close();
	}
}
