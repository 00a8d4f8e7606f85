package prirono.io;

/** Decodes the compact "0z" form of a long: its digits in radix 36. */
public final class LongCodec {
    public static long decode(String s) throws CodecException {
        try {
            // Radix 36 uses 0-9 then a-z in either case: "z" gives 35, "10" gives 36; overflow or
            // other characters end in CodecException.
            return Long.parseLong(s, Character.MAX_RADIX);
        } catch (NumberFormatException e) {
            throw new CodecException("Bad 0z value '" + s + "'");
        }
    }
}
