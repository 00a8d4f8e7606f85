package prirono.io;

/** A buffer from which you read typed data. */
public interface InputSource extends ReadableBuffer2, ByteInput {
    public byte readByte() throws ReadException;

    public short readShort() throws ReadException;

    public int readInt() throws ReadException;

    public byte[] readBytes(int size) throws ReadException;

    public String readString(int size) throws ReadException;

    /** Skips up to {@code num} bytes. */
    @Override
    public long skipLong(long num);

    /** Returns an input stream view of this input. */
    public ByteInputStream asInputStream();

    /** Reads up to {@code size} bytes into {@code buf}, starting at {@code offs}. */
    @Override
    public int read(byte buf[], int offs, int size);
}
