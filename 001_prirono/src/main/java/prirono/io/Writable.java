package prirono.io;

/** Can write itself to a byte writer. */
public interface Writable {
    /**
     * Returns the number of bytes written.
     */
    public int writeTo(ByteWriter w);
}
