package prirono.io;

/** Reads chars from a decoder with one char of lookahead in {@code current}. */
public abstract class CharReader implements NamedSource {
    /** The lookahead; '\ufffe' at end of input. */
    protected char current;
    protected CharBuffer location;
    protected CharDecoder decoder;
    /** The source of the text read last. */
    public CharBuffer currentTextType;

    protected CharReader(CharBuffer location, CharDecoder decoder, boolean prime) throws CodecException {
        this.location = location;
        this.decoder = decoder;
        this.currentTextType = location;
        if (prime) advance();
    }

    /** Returns the lookahead and reads the next char. */
    protected final char advance() throws CodecException {
        final char c = current;
        try {
            current = decoder.readChar();
        } catch (EndOfBufferException e) {
            // Only EndOfBufferException means end of input; other CodecExceptions pass to the
            // caller.
            current = '\ufffe';
        }
        // Reset to location on every read.
        currentTextType = location;
        return c;
    }

    @Override
    public CharBuffer getBuffer() {
        return location;
    }

    @Override
    public String getName() {
        // A reader with no location has no name.
        return location == null ? null : location.getName();
    }
}
