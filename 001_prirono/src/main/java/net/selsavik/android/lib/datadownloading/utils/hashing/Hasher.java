package net.selsavik.android.lib.datadownloading.utils.hashing;

import android.webkit.MimeTypeMap;

import com.selsavik.androidstdlib.utils.StringUtils;

public class Hasher {


	/**
	 * @return the lower case extension of the url with a leading dot, or an empty string if there is none.
	 */
	public static String fileNameOf(String url) {
		// MimeTypeMap returns an empty string when the URL has no recognizable extension.
		String extractAnyExtension = MimeTypeMap.getFileExtensionFromUrl(url);
		return StringUtils.isEmpty(extractAnyExtension) ? "" : ("." + extractAnyExtension).toLowerCase();
	}

	public static String hash(String input) {
		return StringUtils.calculateMd5Hash(input);
	}

	/**
	 * @return md5Name plus extension. If no extension can be found, only md5name is returned!
	 */
	public static String getCacheFileName(String url) {
		// For example, a URL ending in "Img.PNG" gives its MD5 name plus ".png". Equal URLs always
		// map to the same file name.
		return hash(url) + fileNameOf(url);
	}

}
