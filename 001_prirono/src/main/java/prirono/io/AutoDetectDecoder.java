package prirono.io;

import java.io.UnsupportedEncodingException;

/**
 * A decoder which detects UTF-8, UTF-16 or UTF-32 from the first bytes and
 * any byte-order mark, and then delegates to a decoder for that encoding.
 */
public class AutoDetectDecoder extends ByteSourceDecoder {
    /** Nothing has been detected yet. */
    private static final byte STATE_UNKNOWN = 0;
    /** A single 7-bit ASCII byte has been read. */
    private static final byte STATE_ASCII = 1;
    /** Expects UTF-16 of unknown byte order. */
    private static final byte STATE_DOUBTFUL_UTF16 = 3;
    /** Expects UTF-32 of unknown byte order. */
    private static final byte STATE_DOUBTFUL_UTF32 = 4;

    byte state;
    private CharDecoder delegate;

    AutoDetectDecoder(byte state, ByteSource source) {
        super(source);
        this.state = state;
    }

    /** Detects the charset from the bytes read, unless a delegate has already been chosen. */
    @Override
    public final char readChar() throws CodecException {
        if (delegate != null) {
            // Notified on every read so a bound copy keeps its holder's delegate up to date.
            onDelegateSet(delegate);
            return delegate.readChar();
        } else {
            final int bOne = source.readUnsignedByte();

            char c = 0;

          switch (state) {
            case STATE_UNKNOWN:
                // A leading zero byte means big-endian UTF-16, or UTF-32 when the second byte is
                // also zero.
                if (bOne == 0) { // UTF-32 or UTF-16, big-endian
                    final int bTwo  = readUnsignedByte2();
                    if (bTwo == 0) {
                        final int bThree = readUnsignedByte2();
                        final int bFour = readUnsignedByte2();
                        // Only the low 16 bits of the first UTF-32 unit are kept; the top two
                        // bytes were zero.
                        final char c12 = (char) ((bThree << 8) + bFour);
                        c = resolveBomChar(c12, new BigEndianHexCharDecoder(source));
                    } else
                        c = resolveBomChar((char) bTwo, new BigEndianCharDecoder(source));
                } else if (bOne < 0x80) {
                    // The first ASCII byte is returned without a delegate; the next byte decides
                    // UTF-8 or UTF-16LE.
                    state = STATE_ASCII;
                    c = (char) bOne;
                } else if (bOne == 0xFE) { // possible UTF16BE
                    final int bTwo = readUnsignedByte2();
                    if (bTwo == 0xFF)
                        c = resolveBomChar('\ufeff', new BigEndianCharDecoder(source));
                    else
                        throw new CodecException("Unrecognized byte-order mark");
                } else if (bOne == 0xFF) { // possible UTF16LE
                    final int bTwo = readUnsignedByte2();
                    if (bTwo == 0xFE)
                        c = readBomUtf16();
                    else
                        throw new CodecException("Unrecognized byte-order mark");
                } else { // lead byte of a UTF-8 sequence
                    // Lead bytes 0x80..0xFD other than 0xFE and 0xFF are taken as UTF-8.
                    final Utf8Reader utf8 = new Utf8Reader(source, false);
                    c = resolveBomChar(utf8.decodeMultiByte(bOne), utf8);
                }
                break; 
            case STATE_ASCII:
                // A zero after an ASCII byte means that byte was the low half of a UTF-16LE unit.
                if (bOne == 0)
                    c = readBomUtf16();
                else {
                    final Utf8Reader utf8 = new Utf8Reader(source, true);
                    wrapDelegate(utf8);
                    c = bOne < 0x80 ? (char) bOne : utf8.decodeMultiByte(bOne);
                }
                break;
            case STATE_DOUBTFUL_UTF16: {
                if (bOne == 0) {
                    c = resolveBomChar((char) readUnsignedByte2(), new BigEndianCharDecoder(source));
                    break;
                }
                // The units are combined as little-endian: bytes FF FE give 0xFEFF and bytes FE FF
                // give 0xFFFE.
                final int b12 = bOne | (readUnsignedByte2() << 8);
                if (b12 >= 0x100 && b12 != 0xFEFF) {
                    // only a big-endian byte-order mark is accepted here
                    if (b12 != 0xFFFE)
                        throw new CodecException("Cannot detect UTF-16 byte order");
                    c = resolveBomChar('\ufeff', new BigEndianCharDecoder(source));
                } else
                    c = resolveBomChar((char) b12, new LittleEndianCharDecoder(source));
                break;
            }
            case STATE_DOUBTFUL_UTF32: {
                final int b12 = bOne | (readUnsignedByte2() << 8);
                if (b12 == 0) {
                    c = resolveBomChar((char) (readUnsignedByte2() << 8 | readUnsignedByte2()), new BigEndianHexCharDecoder(source));
                    break;
                }
                // The || short-circuits, so a non-zero third byte means the fourth is never read.
                if (readUnsignedByte2() != 0 || readUnsignedByte2() != 0)
                    throw new CodecException("Cannot detect UTF-32 byte order");
                // A little-endian UTF-32 unit needs both high bytes to be zero.
                c = resolveBomChar((char) b12, new LittleEndianHexCharDecoder(source));
                break;
            }
                
            default: throw new RuntimeException("Stange autodetector state " + state);
          }
            return c;
        }
    }

    /**
     * Constructs a new autodetecting decoder.
     */
    public AutoDetectDecoder(ByteSource source) {
        super(source);
        this.state = STATE_UNKNOWN;
    }

    /** Called whenever the delegate is set or used; subclasses may override.
     * @param decoder the delegate */
    protected void onDelegateSet(CharDecoder decoder) {
    }

    /**
     * Constructs a new decoder from an existing one.
     */
    protected AutoDetectDecoder(AutoDetectDecoder src) {
        super(src.source);
        this.state = src.state;
        // Copying the delegate and state keeps a copy at the same detection point.
        this.delegate = src.delegate;
    }

    private char readBomUtf16() throws CodecException {
        char c;
        final CharDecoder le = new LittleEndianCharDecoder(source);
        char c12 = le.readChar();
        // A non-zero unit is plain UTF-16LE; a zero unit after FF FE points to UTF-32LE.
        if (c12 != 0) {
            wrapDelegate(le);
            c = c12;
        } else {
            final CharDecoder leHex = new LittleEndianHexCharDecoder(source);
            c = resolveBomChar('\ufeff', leHex);
        }
        return c;
    }

    @Override
    final CharDecoder wrapDelegate(CharDecoder decoder) {
        if (decoder != null) {
            this.delegate = super.wrapDelegate(decoder);
            onDelegateSet(delegate);
        }
        return delegate;
    }

    /** Sets the next delegate; reads the following char from it if {@code c} is a byte-order mark. */
    private char resolveBomChar(char c, CharDecoder nextDelegate) throws CodecException {
        // The delegate is set before the BOM is skipped, so the next char comes from the new
        // decoder.
        wrapDelegate(nextDelegate);
        if (c == '\ufeff')
            return nextDelegate.readChar();
        else
            return c;
    }

    @Override
    public final CharDecoder withCharset(String charset) throws UnsupportedEncodingException {
        CharDecoder inspect = this;
        if (delegate != null)
            inspect = wrapDelegate(delegate.withCharset(charset));
        else {
            final CharDecoder n = decoderFor(charset, source);
            if (n instanceof AutoDetectDecoder) {
                final AutoDetectDecoder autod = (AutoDetectDecoder) n;
                // An autodetect charset is accepted only before detection starts; later it returns
                // null.
                if (state == STATE_UNKNOWN)
                    state = autod.state;
                else
                    inspect = null;
            } else if (n != null)
                inspect = wrapDelegate(n);
            else
                inspect = null;
        }
        return inspect;
    }

    @Override
    public final boolean isDone() {
        // Counts as done while no delegate has been chosen yet.
        return this.delegate == null || this.delegate.isDone();
    }
}
