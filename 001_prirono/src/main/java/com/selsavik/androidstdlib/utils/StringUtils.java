/*
 * Hashes strings to hex, looks up plural resources, checks for blank text and reads files into
 * Strings. Errors go through DebugingUtils, so shouldDebug decides whether a failure is only
 * logged or is thrown. The unqualified isNullOrEmpty comes from StringUtilsExtended.
 */
package com.selsavik.androidstdlib.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Provides methods for hashing, quantity strings from string resources,
 * emptiness checks and loading files into Strings
 * 
 */
public class StringUtils extends StringUtilsExtended {

	/**
	 * The hex length of a SHA-256 digest: 32 bytes × 2 digits.
	 */
	private static final int SHA256_HASH_LENGTH = 64;

	/**
	 * there are only digits and characters from a to f
	 */
	private static final int HASH_RADIX = 16;
	private static final String IO_PROBLEM = "IO Problem";

	/**
	 * Null or "" input gives "". BigInteger.toString drops leading zeros and this result is not
	 * padded, so a digest starting with a zero byte gives fewer than 32 characters.
	 */
	public static String calculateMd5Hash(final String expression) {
		String md5Expression = "";
		if (expression != null && !"".equals(expression)) {
			String md5Hash = "";
			try {
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				// getBytes() uses the platform default charset, which can change the hash of
				// non-ASCII text.
				byte[] bytes = expression.getBytes();
				md5.update(bytes, 0, bytes.length);
				md5Hash = new BigInteger(1, md5.digest()).toString(HASH_RADIX);
			} catch (NoSuchAlgorithmException e) {
				// log writes only while shouldDebug is set; either way the method then returns "".
				DebugingUtils.log(StringUtils.class.getSimpleName(), "",
						e);
			}
			md5Expression = md5Hash;
		}
		return md5Expression;
	}

	/**
	 * Unlike the other hashes, null input throws and checked exceptions reach the caller. Each
	 * byte gives two uppercase digits (40 in all), so leading zeros are kept; e.g. 0x0A becomes
	 * "0A" and -1 becomes "FF".
	 */
	public static String calculateSha1Hash(final String input)
			throws UnsupportedEncodingException, NoSuchAlgorithmException {
		MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
		byte[] output = input.getBytes("UTF-8");
		byte[] hashBytes = messageDigest.digest(output);

		StringBuilder formattedBytes = new StringBuilder();
		for (byte hashByte : hashBytes) {
			formattedBytes.append(String.format("%02X", hashByte));
		}
		return formattedBytes.toString();
	}

	public static String calculateSha256Hash(final String expression) {
		String hashed = "";
		if (expression != null && !"".equals(expression)) {
			String sha256Hash = null;
			try {
				MessageDigest messageDigest = MessageDigest
						.getInstance("SHA-256");
				byte[] bytes = expression.getBytes();
				messageDigest.update(bytes, 0, bytes.length);
				sha256Hash = new BigInteger(1, messageDigest.digest())
						.toString(HASH_RADIX);
			} catch (NoSuchAlgorithmException e) {
				DebugingUtils.e(StringUtils.class.getSimpleName(), "", e);
			}
			// If SHA-256 is unavailable, a fixed placeholder string takes the digest's place and
			// is still zero-padded.
			if (sha256Hash == null) {
				sha256Hash = "nomd5sonochacingatall";
			}
			hashed = sha256Hash;
			// Restores the zeros that BigInteger dropped; e.g. 62 hex digits get two leading
			// zeros.
			hashed = addLeadingZeros(hashed);
		}
		return hashed;
	}

	/**
	 * A null context or a missing resource gives ""; the missing resource is logged only while
	 * shouldDebug is set.
	 */
	public static String getQuantityString(Context context, int resID,
			int quantitiy) {
		String getQuantityString = "";
		try {
			if (context == null) {
				return getQuantityString;
			}
			getQuantityString = context.getResources().getQuantityString(resID,
					quantitiy);
		} catch (Resources.NotFoundException rnF) {
			DebugingUtils.e("StringUtils", rnF.getMessage(), rnF);
		}

		return getQuantityString;
	}

	/**
	 * The single int is passed as the one vararg format argument for the quantity string.
	 */
	public static String getQuantityString(Context context, int resID,
			int quantitiy, int formatArgs) {
		String getQuantityString = "";
		try {
			if (context == null) {
				return getQuantityString;
			}
			getQuantityString = context.getResources().getQuantityString(resID,
					quantitiy, formatArgs);
		} catch (Resources.NotFoundException rnF) {
			DebugingUtils.e("StringUtils", rnF.getMessage(), rnF);
		}

		return getQuantityString;
	}

	@Deprecated
	public static boolean isEmpty(String text) {
		// Text is trimmed before comparing, so whitespace-only text counts as empty.
		return text == null ? true : "".equalsIgnoreCase(text.trim());
	}

	@Deprecated
	public static boolean isEmpty(Editable editable) {
		return editable == null ? true : isEmpty(editable.toString());
	}

	@Deprecated
	public static boolean isNotEmpty(String pText) {
		return !isEmpty(pText);
	}

	@Deprecated
	public static boolean isNotEmpty(Editable pEditable) {
		return !isEmpty(pEditable);
	}

	/**
	 * Returns null for a blank path or a missing file. On an IO error it returns a fixed
	 * placeholder string while shouldDebug is clear; while it is set, debug throws
	 * IllegalStateException instead.
	 */
	public static String loadFileToString(final String pPath) {

		if (isNullOrEmpty(pPath)) {
			return null;
		}

		String fileContent = null;
		File file = new File(pPath);
		if (file.exists()) {
			BufferedReader mInputReader = null;
			try {
				mInputReader = new BufferedReader(new InputStreamReader(
						new FileInputStream(pPath)));
				// This is sized by the file length in bytes. readLine removes the line
				// terminators, so each line is followed by a newline.
				StringBuffer mStringBuffer = new StringBuffer(
						(int) file.length());
				String line;
				while ((line = mInputReader.readLine()) != null) {
					// Every line gets '\n', so "\r\n" endings become '\n' and a last line without
					// a newline gains one.
					mStringBuffer.append(line).append('\n');
				}
				fileContent = mStringBuffer.toString();

			} catch (FileNotFoundException e) {
				DebugingUtils
						.debug(StringUtils.class.getSimpleName(), IO_PROBLEM, e);
				fileContent = "mist";
			} catch (IOException e) {
				fileContent = "mist";
				DebugingUtils
						.debug(StringUtils.class.getSimpleName(), IO_PROBLEM, e);
			} finally {
				// The finally block closes the reader on success, on failure and when debug
				// throws.
				closeReader(mInputReader);
			}
		}
		return fileContent;
	}

	private static String addLeadingZeros(String pString) {
		while (pString.length() < SHA256_HASH_LENGTH) {
			pString = "0" + pString;
		}
		return pString;
	}

	private static void closeReader(BufferedReader mInputReader) {
		if (mInputReader != null) {
			try {
				mInputReader.close();
			} catch (IOException e) {
				// With shouldDebug set, a failed close comes out as IllegalStateException.
				DebugingUtils.debug(StringUtils.class.getSimpleName(),
						IO_PROBLEM, e);
			}
		}
	}
}
