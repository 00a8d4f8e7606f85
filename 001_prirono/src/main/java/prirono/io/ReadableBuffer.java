/*
 * Declares the read side of a buffer: it extends ByteSource2 for reading and Writable so its
 * contents can be written to a ByteWriter, and adds accessors for position, read index, slices and
 * underlying arrays.
 */
package prirono.io;

/**
 * A readable buffer.
 */
public interface ReadableBuffer extends ByteSource2, Writable {
    /** Buffer with no content. */
    public static final InputSource EMPTY = new OctoBuffer(new byte[1], 0, 0);

    @Override
    public int getRemaining();

    public long getPosition();

    public int readFlag();

    public int readUnsignedByte2();

    public int readInto(byte[] buf, int offs);

    public int skipBytes(int size);

    public InputSource slice(int size);

    public byte[] toBytes();

    public byte[] getBytes();

    public boolean isEmptyFlag();

    public boolean isAtEnd();

    public long getBasePosition();

    public int getReadIndex();

    public byte[] getBuffer();
}
