package prirono.io;

/** A buffer from which you read typed data. */
public interface InputSource extends ReadableBuffer, ByteInput {
    public byte readByte() throws EndOfBufferException;

    public short readShort() throws EndOfBufferException;

    public int readInt() throws EndOfBufferException;

    public byte[] readBytes(int size) throws EndOfBufferException;

    public String readString(int size) throws EndOfBufferException;

    /** Skips up to {@code num} bytes. */
    @Override
    public long skipLong(long num);

    /** Returns an input stream view of this input. */
    public ByteInputStream asInputStream();

    /** Reads up to {@code size} bytes into {@code buf}, starting at {@code offs}. */
    @Override
    public int read(byte buf[], int offs, int size);

    public int indexOf(byte[] pattern, int start);

    public boolean isWrapped();

    public boolean isEmpty();

    public boolean isFull();

    public int readableBytes();

    public byte[] getArray();

    public int getWriteIndex();

    public int getWrappedLength();

    public int getLength();

    public int getUnsignedByteAt(int offset);

    public int peek(int offset);

    public boolean isDirect();

    public boolean isExhausted();

    public byte[] toByteArray();
}
