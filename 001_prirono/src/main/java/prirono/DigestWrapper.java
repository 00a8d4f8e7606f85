/*
 * Feeds bytes into a JRE MessageDigest and writes the finished digest of maxLength bytes into a
 * caller's array; each write method reports its whole input as consumed.
 */
package prirono;

import java.security.DigestException;
import java.security.MessageDigest;

/**
 * Adapts a JRE {@link MessageDigest}, checking that it produces the expected
 * number of bytes.
 */
public final class DigestWrapper extends DigestHasher
{
	final MessageDigest digest;
	@Override
	public int write(byte[] buf, int offset, int count)
	{
	    digest.update(buf, offset, count);
	    return count;
	}
	@Override
	public int writeByte(int byteIn)
	{
	    digest.update((byte) byteIn);
	    return 1;
	}
	@Override
	public int writeBytes(byte[] in)
	{
	    digest.update(in);
	    return in.length;
	}
	DigestWrapper(int length, MessageDigest jdkOnly, int shift)
	{
	    super(length, shift);
	    this.digest = jdkOnly;
	    // getDigestLength returns 0 when the provider does not report a length, so only a nonzero
	    // mismatch fails the check.
	    int reportedLength = digest.getDigestLength();
	    if (reportedLength != 0 && reportedLength != length)
	        Assert.check(false, "prirono.crypto.jre.DigestWrapper.java(DigestWrapper.java:33)");
	}
	@Override
	public int copyTo(byte[] out, int offset)
	{
		try
		{
			// digest() also resets the MessageDigest, so copyTo ends the current hash; a
			// DigestException is rethrown unchecked.
			if (digest.digest(out, offset, this.maxLength) != this.maxLength)
				Assert.checkSoft(false, "prirono.crypto.jre.DigestWrapper.java(DigestWrapper.java:62)");
		}
		catch (DigestException e)
		{
			throw new RuntimeException(e);
		}
		return this.maxLength;
	}
}
