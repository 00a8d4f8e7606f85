/*
 * Decodes one byte per char: bytes below 128 map directly, bytes 128 to 159 go through failOrKeep,
 * and bytes 160 to 255 are looked up in the profile's table.
 */
package prirono.io;

import java.io.UnsupportedEncodingException;

/** Char parser for the ISO-8859-X series of character sets. */
public final class Iso8859Decoder extends ByteSourceDecoder {
    private final String table;

    public Iso8859Decoder(int profile, ByteSource in) throws UnsupportedEncodingException {
        super(in);
        // The profile is used as a direct index into TABLES, so out-of-range values are reported
        // as an unsupported encoding.
        if (profile < 0 || profile >= TABLES.length)
            throw new UnsupportedEncodingException("ISO_8859_" + profile);
        this.table = TABLES[profile];
    }

    @Override
    public char readChar() throws CodecException {
        char c;
        // Unsigned value 0 to 255; for example, byte 160 reads table position 0.
        final int i = source.readUnsignedByte();
        if (i < 128)
            c = (char) i;
        else if (i < 160)
            c = failOrKeep((char) i, "Invalid ISO-8859-X byte: " + i);
        else
            c = table.charAt(i - 160);
        return c;
    }
}
