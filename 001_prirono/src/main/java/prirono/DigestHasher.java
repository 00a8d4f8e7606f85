package prirono;

import prirono.io.ByteSource2;
import prirono.io.ByteWriter;
import prirono.io.Writable;

/** Acts like a ReusableHasher, just that an additional ByteSource API has been
 * added, so the digest can be written through a single interface.
   */
public abstract class DigestHasher extends ReusableHasher implements ByteSource2, Writable
{
    /** The buffer size, and the digest length in bytes.
     */
    protected final int maxLength, hashLength;

    /** Size >= max(maxLength, 2 * hashLength). */
    protected byte[] buffer;


    /** Writes the digest into the array at the offset.
     */
    @Override
    public abstract int copyTo(byte[] to, int offset);

    /** Writes the digest to the writer.
     */
    @Override
    public final int writeTo(ByteWriter to)
    {
        // The digest is always written at index 0 of the shared buffer, so a later call overwrites
        // it.
        copyTo(buffer, 0);
        // Only hashLength bytes are written, even if the buffer is larger.
        return to.write(buffer, 0, hashLength);
    }

    /** Writes this object directly when maxLength equals hashLength, else the digest.
     */
    @Override
    public final void signInto(ByteWriter c)
    {
        // When both lengths are equal, the whole object goes to the writer rather than a copied
        // digest.
        if (hashLength == maxLength)
                c.writeObject(this);
        else writeTo(c);
    }

    /** @param maxLength the buffer size
     * @param digestSize how many bytes the digest has. At least 1, and maxLength >= digestSize.
     */
    protected DigestHasher(int maxLength, int digestSize)
    {
        super();
        this.maxLength = maxLength;
        this.hashLength = digestSize;
        if (digestSize <= 0) Assert.check(false, "prirono.crypto.ReusableHasher.java(ReusableHasher.java:18)");
        // A buffer smaller than the digest fails, with both numbers in the message, e.g. "16 <
        // 32".
        if (maxLength < digestSize) Assert.check(false, maxLength + " < " + digestSize);
        // Example: maxLength 64 with digest 32 gives 64 bytes; maxLength 20 with digest 20 gives
        // 40.
        this.buffer = new byte[Math.max(maxLength, digestSize * 2)];
    }

    /** @return returns hashLength.
     */
    @Override
    public final int digestSize()
    {
        return hashLength;
    }

    /** The digest's length: what a buffer reads from this source. */
    @Override
    public final int available()
    {
        // Reading does not lower this; available() and getRemaining() always give hashLength.
        return hashLength;
    }

    @Override
    public final int getRemaining()
    {
        return hashLength;
    }
}
