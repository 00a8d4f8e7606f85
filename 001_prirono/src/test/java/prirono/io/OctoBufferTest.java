/*
 * Exercises OctoBuffer as a growable ring of bytes with typed reads and writes, and checks the
 * UTF-8, charset-guessing, Base64 and ISO date helpers. The second test checks the errors: an int
 * read from two bytes throws EndOfBufferException and leaves both bytes in place, and a broken
 * UTF-8 sequence throws CodecException.
 */
package prirono.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class OctoBufferTest {
    @Test
    public void buffersAndCodecsRoundTrip() throws CodecException {
        // Capacity 8; writing and reading one int moves the read position to 4, so the next writes
        // start in the middle of the ring.
        OctoBuffer buffer = new OctoBuffer(8);
        buffer.writeInt(7);
        buffer.readInt();
        // The next writes wrap around the end of the ring and grow it.
        buffer.writeInt(0x01020304);
        buffer.writeShort(-2);
        buffer.writeLong(1L << 40);
        buffer.writeCString("Grüße");
        assertEquals(0x01020304, buffer.readInt());
        assertEquals(-2, buffer.readShort());
        // The long is read back as two ints, high word first, and the low word is masked so its
        // sign bit doesn't spread into the high bits.
        assertEquals(1L << 40, ((long) buffer.readInt() << 32) | (buffer.readInt() & 0xffffffffL));
        assertEquals("Grüße", buffer.readCString());
        assertTrue(buffer.isEmpty());

        byte[] bytes = Utf8Codec.toBytes("Grüße €");
        assertEquals("Grüße €", Utf8Codec.decodeUtf8(bytes));
        // guessCharset reports "UTF8" for the UTF-8 bytes of non-ASCII text.
        assertEquals("UTF8", CharsetCodec.guessCharset(bytes, 0, bytes.length));
        String base64 = Utf8Codec.BASE64.encodeBytes(bytes);
        assertArrayEquals(bytes, Utf8Codec.BASE64.decode(base64));

        // 1404824709250 ms renders with three-digit milliseconds and no zone suffix.
        assertEquals("2014-07-08T13:05:09.250", new IsoDateTimeValue(1404824709250L).toString());
    }

    @Test
    public void reportsReadsPastTheEndAndMalformedInput() throws CodecException {
        OctoBuffer buffer = new OctoBuffer(new byte[] {1, 2});
        try {
            buffer.readInt();
            fail();
        } catch (EndOfBufferException e) {
            // The read that threw consumed nothing.
            assertEquals(2, buffer.available());
        }
        // 0xC3 starts a two-byte sequence, but 'A' is not a continuation byte.
        Utf8Reader reader = new Utf8Reader(new OctoBuffer(new byte[] {(byte) 0xC3, 'A'}), false);
        try {
            reader.readChar();
            fail();
        } catch (CodecException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Illegal UTF-8 continuation"));
        }
    }
}
