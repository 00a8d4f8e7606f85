package prirono.io;

/**
 * A writer for bytes.
 */
public interface ByteWriter {
    /** Writes a byte. Returns the number of bytes written. */
    public int writeByte(int in);

    /** Writes {@code len} bytes of {@code out} from {@code offs}. Returns the number of bytes written. */
    public int write(byte[] out, int offs, int len);

    /** Writes an array of bytes.
     * @see #write(byte[], int, int)*/
    public int writeBytes(byte out[]);

    /**
     * Returns the number of bytes written.
     */
    public int writeObject(Writable object);
}
