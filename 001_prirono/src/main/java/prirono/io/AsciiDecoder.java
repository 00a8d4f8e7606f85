package prirono.io;

/** A char parser for ASCII strings. Will either fail or keep the byte value
 * for any bytes with values &gt;= 128. */
public final class AsciiDecoder extends ByteSourceDecoder {
    public AsciiDecoder(ByteSource source) {
        super(source);
    }
    
    @Override
    public char readChar() throws CodecException {
        final int next = source.readUnsignedByte();
        // Bytes 0..127 pass through; 128..255 are kept as chars U+0080..U+00FF or rejected,
        // depending on strictness.
        if (next < 128)
            return (char) next;
        else
            return failOrKeep((char)next, "Not 7-bit ASCII: " + next);
    }
}
