package prirono.io;

import java.io.UnsupportedEncodingException;

/**
 * A decoder which reads chars from a source. The decoder maintains state and
 * deals with oddities in the particular charset it decodes from.
 */
public abstract class CharDecoder {
    public boolean strict;

    /** Returns true if decoding is done; false by default. */
    public boolean isDone() {
        return false;
    }

    /** @return a decoder for the charset cs, or null; null by default. */
    public CharDecoder withCharset(String cs) throws UnsupportedEncodingException {
        // Null means the charset switch is not supported.
        return null;
    }

    public abstract boolean isAtEnd();

    /** Reads the next decoded char. */
    public abstract char readChar() throws CodecException;

    /** Throws or returns the replacement character, depending on the strictness. */
    protected final char failOrReplacement(String cause) throws CodecException {
        // A strict decoder replaces bad input instead of throwing; a lax one throws.
        if (strict)
            return '\ufffd';
        else
            throw new CodecException(cause);
    }

    /** Throws or returns 'fallback', depending on the strictness. */
    protected final char failOrKeep(char fallback, String cause) throws CodecException {
        if (strict)
            return fallback;
        else
            throw new CodecException(cause);
    }
}
