/*
 * One shared zero-length byte array that callers can reuse instead of allocating.
 */
package prirono.io;

public final class ByteArrays {
    public static final byte[] EMPTY = new byte[0];
}
