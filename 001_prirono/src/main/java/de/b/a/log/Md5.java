/*
 * Hashes text with MD5 and returns the digest as lowercase hex, built byte by byte. Null input or
 * a missing MD5 algorithm yields an empty string.
 */
package de.b.a.log;

import java.security.MessageDigest;

final class Md5
{
	static String md5Hex(String text)
	{
		if (text == null)
		{
			return "";
		}
		// The bytes use the platform default charset.
		byte md[] = md5(text.getBytes());
		if (md == null)
		{
			return "";
		}
		try
		{
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < md.length; i++)
			{
				hexString.append(Integer.toHexString(0xFF & md[i]));
			}
			return hexString.toString();
		} catch (Exception ex)
		{
			return "";
		}
	}

	static byte[] md5(byte[] message)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(message);
			return md.digest();
		} catch (Exception ex)
		{
			return null;
		}
	}
}
