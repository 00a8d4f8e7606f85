package prirono.io;

/** A byte input. */
public interface ByteInput extends ByteSource {
    /**
     * Callers should check this before using mark or reset.
     */
    public boolean markSupported();

    /** Returns the amount of bytes available. */
    public int available();

    /** Stores the current position as the mark position. */
    void mark();

    /** Returns to the mark position. */
    void reset();

    /** Skips up to {@code num} bytes. */
    public long skipLong(long num);

    /** Reads up to {@code len} bytes into {@code buf} at offset {@code offs}. */
    public int read(byte[] buf, int offs, int len);

    /** Reads the next byte as an unsigned value. */
    @Override
    public int readUnsignedByte() throws EndOfBufferException;
}
