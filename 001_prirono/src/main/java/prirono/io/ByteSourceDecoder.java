package prirono.io;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Locale;

/** A decoder of chars from the bytes of a ByteSource. */
public abstract class ByteSourceDecoder extends CharDecoder {
    /** For ISO-8859-n at index n, the chars of the bytes 0xA0 to 0xFF; null where the JDK lacks it. */
    static final String[] TABLES = new String[17];
    static {
        // The 96 bytes 0xA0 to 0xFF, the range in which the parts of ISO-8859 differ.
        final byte[] high = new byte[96];
        for (int i = 0; i < high.length; i++) high[i] = (byte) (0xA0 + i);
        for (int n = 1; n < TABLES.length; n++) {
            // Charset.forName throws an unchecked exception for a name the JDK lacks, leaving that
            // slot null; slot 0 is always null.
            try {
                TABLES[n] = new String(high, Charset.forName("ISO-8859-" + n));
            } catch (RuntimeException e) {
                // This part of the series is not available.
            }
        }
    }

    protected final ByteSource source;
    /** The low surrogate still to be returned, or 0. */
    protected char pendingChar;
    protected boolean lenient;

    protected ByteSourceDecoder(ByteSource source) {
        this.source = source;
    }

    /** Reads a byte inside a multi-byte unit, where the end of input is an error. */
    protected final int readUnsignedByte2() throws CodecException {
        try {
            return source.readUnsignedByte();
        } catch (EndOfBufferException e) {
            // A plain CodecException, not EndOfBufferException, so CharReader does not take a
            // cut-off character for a clean end of input.
            throw new CodecException("EOF in the middle of a multi-byte character");
        }
    }

    /** Returns the char of a code point; above 0xFFFF the high surrogate, keeping the low one pending. */
    protected final char codePointToChar(int codePoint) throws CodecException {
        if (codePoint < 0x10000) return (char) codePoint;
        if (codePoint > 0x10FFFF) return failOrReplacement("Invalid code point " + codePoint);
        pendingChar = Character.lowSurrogate(codePoint);
        return Character.highSurrogate(codePoint);
    }

    @Override
    public boolean isAtEnd() {
        // A pending low surrogate still counts as input, so the end comes only once it is cleared.
        return pendingChar == 0 && !source.hasMore();
    }

    public boolean isStrict() {
        return strict;
    }

    /** A strict decoder has read nothing that depends on its charset, so it may still be replaced. */
    @Override
    public boolean isDone() {
        return isStrict();
    }

    /** Continues over the same bytes in another charset. */
    @Override
    public CharDecoder withCharset(String cs) throws UnsupportedEncodingException {
        // The same source is used, so bytes already read stay consumed and the new decoder starts
        // where this one stopped.
        return decoderFor(cs, source);
    }

    CharDecoder wrapDelegate(CharDecoder decoder) {
        return decoder;
    }

    /** Returns a decoder of the named charset over source, or null if it is not known. */
    public static CharDecoder decoderFor(String charset, ByteSource source) throws UnsupportedEncodingException {
        // Case and underscores are folded, so "utf_8" and "Utf-8" both match "UTF-8".
        final String name = charset.toUpperCase(Locale.ROOT).replace("_", "-");
        switch (name) {
            case "UTF-8": case "UTF8": return new Utf8Reader(source, false);
            case "UTF-16BE": return new BigEndianCharDecoder(source);
            case "UTF-16LE": return new LittleEndianCharDecoder(source);
            case "UTF-32BE": return new BigEndianHexCharDecoder(source);
            case "UTF-32LE": return new LittleEndianHexCharDecoder(source);
            case "UTF-16": return new AutoDetectDecoder((byte) 3, source);
            case "UTF-32": return new AutoDetectDecoder((byte) 4, source);
            case "US-ASCII": case "ASCII": return new AsciiDecoder(source);
        }
        if (name.startsWith("ISO-8859-")) {
            try {
                // substring(9) skips "ISO-8859-", e.g. "ISO_8859_15" gives 15.
                final int n = Integer.parseInt(name.substring(9));
                // An n outside 1..16, or a part the JDK lacks, falls through to null.
                if (n > 0 && n < TABLES.length && TABLES[n] != null) return new Iso8859Decoder(n, source);
            } catch (NumberFormatException e) {
                // not a part of the series
            }
        }
        // An unknown charset gives null, not an exception, so withCharset can return null too.
        return null;
    }
}
