package prirono;

/**
 * The stream-prefix values reserved for fixed frame types: -16 to -1 and the non-negative values.
 * Dynamically chosen prefixes (ShortGenerator) never take one of them.
 */
final class FrameTypes {
    static boolean isSpecial(short value) {
        // Everything from -16 upward counts as reserved, so only -32768 to -17 are free.
        return value >= -16;
    }
}
