package prirono.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import prirono.Assert;
import prirono.EngineLog;
import prirono.text.CharsetNames;

/**
 * A growable ring buffer of bytes. Data is appended at the write index and consumed from the read index.
 * <code>peekString</code> does what its name implies: peeks into the string. It does not increment the
 * index to move the buffer contents.
 */

public final class OctoBuffer implements InputSource, ByteOutput {

    /**
     * Backing ring array. Readable bytes run from readIndex for count bytes and may wrap past the
     * end to index 0. writeIndex is always (readIndex + count) modulo buffer.length.
     */
    private byte[] buffer;
    /* Stream position of the first readable byte */
    private long   streamPosition;
    /**
     * Stream position that reset() rewinds to. grow() moves it up to streamPosition, because bytes
     * before the read index are not copied into the new array.
     */
    private long   markPosition;

    private int    count, readIndex, writeIndex;

    public OctoBuffer( long start, byte[] buffer, int offset, int length ) {
        if (offset != 0 && offset >= buffer.length) {
            Assert.check(false, "Attempt to start OctoBuffer from offset " + offset + " in " + buffer.length
                    + "-byte array");
        }
        if (length > buffer.length) {
            Assert.check(false, "Attempt to create " + length + "-byte OctoBuffer from " + buffer.length
                    + "-byte array");
        }
        this.buffer = buffer.length == 0 ? ByteArrays.EMPTY : buffer;
        streamPosition = start;
        markPosition = start;
        this.count = length;
        readIndex = offset;
        // When offset + length equals the array length, the write index wraps to 0. For example,
        // offset 4 and length 6 in a 10-byte array give writeIndex 0.
        writeIndex = readIndex + count;
        if (writeIndex >= this.buffer.length) {
            writeIndex -= this.buffer.length;
        }
    }

    /**
     * Appends to the buffer. Note that the offset refers to the data array, not to the buffer. The buffer
     * is expanding if necessary.
     */
    @Override
    public int write( byte b[], int off, int len ) {
        // Growing first guarantees that the two-part copy below fits in the free space, which
        // itself may wrap.
        if (count + len > buffer.length) {
            grow(len);
        }
        // Bytes that fit before the physical end of the array. Any remainder goes to index 0.
        final int toEnd = Math.min(buffer.length - writeIndex, len);
        System.arraycopy(b, off, buffer, writeIndex, toEnd);
        if (toEnd != len) {
            System.arraycopy(b, off + toEnd, buffer, 0, len - toEnd);
        }
        advanceWrite(len);
        return len;
    }

    /**
     * endStart is how many bytes run past the array end: start + size - buffer.length. A value of
     * zero or less means no wrap. For a short, a positive value can only be 1, so the low byte
     * goes to index 0.
     */
    private final void putShort( final int start, int endStart, int v ) {
        if (endStart <= 0) {
            buffer[start] = (byte) (v >>> 8);
            buffer[start + 1] = (byte) v;
        } else {
            buffer[start] = (byte) (v >>> 8);
            buffer[0] = (byte) v;
        }
    }

    /**
     * Appends a string to the buffer. It must only contain ASCII characters! This method does not
     * terminate the data with a '0'. The buffer is expanding if necessary.
     */
    public int writeAscii( String s ) {
        final int length = s.length();
        if (count + length > buffer.length) {
            grow(length);
        }
        final int toEnd = Math.min(buffer.length - writeIndex, length);
        for (int i = 0, j = this.writeIndex; i < toEnd; i++, j++) {
            buffer[j] = (byte) s.charAt(i);
        }
        if (toEnd != length) {
            // The second loop writes the wrapped tail of the string starting at array index 0.
            for (int i = 0, j = 0; toEnd + j < length; j++, i++) {
                buffer[j] = (byte) s.charAt(toEnd + i);
            }
        }
        advanceWrite(length);
        return length;
    }

    /**
     * Moves the read position to an absolute stream position. A position past the end discards
     * everything and restarts the empty buffer there. A position inside the data skips forward. A
     * position before the data rewinds over bytes still left in the array. Those bytes are
     * whatever was last stored there, so a rewind is only meaningful within data read since the
     * last grow().
     */
    public boolean seek( final long seekPos ) {
        if (streamPosition + count < seekPos) {
            clear();
            streamPosition = seekPos;
            return true;
        } else if (streamPosition <= seekPos) {
            advanceRead((int) (seekPos - streamPosition));
            return true;
        } else {
            final int len = (int) (streamPosition - seekPos);
            if (count + len > buffer.length) {
                grow(len);
            }
            // Returns false when the mark now lies ahead of the read position. This happens when
            // grow() has raised the mark during the rewind.
            unread(len);
            return !(markPosition > streamPosition);
        }
    }

    public long getEnd() {
        return streamPosition + count;
    }

    /**
     * Written big-endian. wrapAt counts the bytes that spill past the array end, as in putShort.
     */
    public int writeLong( long v ) {
        if (count + 8 > buffer.length) {
            grow(8);
        }
        final int wrapAt = writeIndex + 8 - buffer.length;
        putLong(writeIndex, wrapAt, v);
        advanceWrite(8);
        return 8;
    }

    @Override
    public byte readByte() throws EndOfBufferException {
        if (count == 0) {
            throw new EndOfBufferException("OctoBuffer empty on read()");
        }
        final byte result = buffer[readIndex];
        advanceRead(1);
        return result;
    }

    public String toUtf8String() {
        final String result;
        if (isEmpty()) {
            result = "";
        } else {
            final int length = Math.min(buffer.length - readIndex, count);
            // If the wrapped part starts with a UTF-8 continuation byte (10xxxxxx), a character is
            // split across the wrap. Decoding the two halves separately would break it, so the
            // data is copied into one array first.
            if (length != count && (buffer[0] & 0xc0) == 0x80) {
                // A continuation byte sits at the wrap point: decode a contiguous copy.
                result = Utf8Codec.decodeUtf8(toByteArray(), 0, count);
            } else {
                String s = Utf8Codec.decodeUtf8(buffer, readIndex, length);
                if (length != count) {
                    s += Utf8Codec.decodeUtf8(buffer, 0, count - length);
                }
                result = s;
            }
        }
        return result;
    }

    /**
     * Pulls everything the source has available. When the free space before the array end is large
     * enough, the copy goes straight into the array. Otherwise the source writes back through
     * write(), which handles the wrap.
     */
    public int readFrom( final ByteSource2 source ) {
        final int sLength = source.available();
        if (sLength <= 0) {
            return 0;
        }
        if (count + sLength > buffer.length) {
            grow(sLength);
        }
        if (buffer.length - writeIndex >= sLength) {
            final int result = source.copyTo(buffer, writeIndex);
            advanceWrite(result);
            return result;
        }
        return source.writeTo(this);
    }

    /**
     * Claims length bytes without setting them. They keep whatever the array held. Returns the
     * stream position of the first reserved byte, for later use with putShortAt/putByteAt.
     */
    public long reserveBytes( int length ) {
        if (count + length > buffer.length) {
            grow(length);
        }
        advanceWrite(length);
        return streamPosition + count - length;
    }

    public InputSource head( int maxLength ) {
        final int length = Math.min(maxLength, count);
        // The result is a view over the same array, starting at this buffer's stream position.
        // Nothing is consumed here. Writes to either buffer can change what the other sees.
        return length <= 0 ? EMPTY : new OctoBuffer(streamPosition, buffer, readIndex, length);
    }

    /**
     * endStart is the number of bytes past the array end. Up to 3 means only the low int wraps. 4
     * or more means the high int wraps by endStart - 4 bytes, and the low int then lies wholly at
     * index endStart - 4. Example: length 16, start 12, endStart 4. The high int fills 12..15 and
     * the low int fills 0..3.
     */
    private final void putLong( final int start, int endStart, long v ) {
        if (endStart <= 0) {
            buffer[start] = (byte) (v >>> 56);
            buffer[start + 1] = (byte) (v >>> 48);
            buffer[start + 2] = (byte) (v >>> 40);
            buffer[start + 3] = (byte) (v >>> 32);
            buffer[start + 4] = (byte) (v >>> 24);
            buffer[start + 5] = (byte) (v >>> 16);
            buffer[start + 6] = (byte) (v >>> 8);
            buffer[start + 7] = (byte) v;
        } else if (endStart <= 3) {
            putInt(start, 0, (int) (v >>> 32));
            putInt(start + 4, endStart, (int) v);
        } else {
            putInt(start, endStart - 4, (int) (v >>> 32));
            putInt(endStart - 4, 0, (int) v);
        }
    }

    /**
     * Big-endian int split at the array end. endStart is 1, 2 or 3 bytes past the end, and those
     * trailing bytes go to indexes 0 onward. Example: length 10, start 8, endStart 2. The high
     * bytes go to 8 and 9, the low bytes to 0 and 1.
     */
    private final void putInt( final int start, int endStart, int v ) {
        if (endStart <= 0) {
            buffer[start] = (byte) (v >>> 24);
            buffer[start + 1] = (byte) (v >>> 16);
            buffer[start + 2] = (byte) (v >>> 8);
            buffer[start + 3] = (byte) v;
        } else if (endStart == 1) {
            buffer[start] = (byte) (v >>> 24);
            buffer[start + 1] = (byte) (v >>> 16);
            buffer[start + 2] = (byte) (v >>> 8);
            buffer[0] = (byte) v;
        } else if (endStart == 2) {
            buffer[start] = (byte) (v >>> 24);
            buffer[start + 1] = (byte) (v >>> 16);
            buffer[0] = (byte) (v >>> 8);
            buffer[1] = (byte) v;
        } else {
            buffer[start] = (byte) (v >>> 24);
            buffer[0] = (byte) (v >>> 16);
            buffer[1] = (byte) (v >>> 8);
            buffer[2] = (byte) v;
        }
    }

    /**
     * Inverse of putInt with the same endStart meaning. The top byte is not masked, because
     * shifting it by 24 discards its sign extension.
     */
    private final int getInt( final int start, int endStart ) {
        final int result;
        if (endStart <= 0) {
            result = buffer[start] << 24 | ((buffer[start + 1] & 0xff) << 16) | ((buffer[start + 2] & 0xff) << 8)
                    | (buffer[start + 3] & 0xff);
        } else if (endStart == 1) {
            result = buffer[start] << 24 | ((buffer[start + 1] & 0xff) << 16) | ((buffer[start + 2] & 0xff) << 8)
                    | (buffer[0] & 0xff);
        } else if (endStart == 2) {
            result = buffer[start] << 24 | ((buffer[start + 1] & 0xff) << 16) | ((buffer[0] & 0xff) << 8) | (buffer[1] & 0xff);
        } else {
            result = (buffer[start] << 24) | ((buffer[0] & 0xff) << 16) | ((buffer[1] & 0xff) << 8) | (buffer[2] & 0xff);
        }
        return result;
    }

    /**
     * Moves the read index backwards and counts the bytes as readable again. The caller must
     * ensure that the array still holds them and that count stays within capacity.
     */
    private void unread( int bytesRead ) {
        readIndex -= bytesRead;
        if (readIndex < 0) {
            readIndex += buffer.length;
        }
        count += bytesRead;
        streamPosition -= bytesRead;
    }

    @Override
    public int indexOf( byte[] pattern, int start ) {
        // The offsets below are relative to the read index, not array indexes. A negative start is
        // treated as 0, and an empty pattern matches at start.
        if (start >= count) {
            return -1;
        }
        if (start < 0) {
            start = 0;
        }
        if (pattern.length == 0) {
            return start;
        }
        if (pattern.length > (count - start)) {
            return -1;
        }
        int stop = count - pattern.length + 1;
        stop: for (; start < stop; start++) {
            // Each candidate position rescans the pattern, wrapping the array index as it goes.
            int stopIndex = readIndex + start;
            for (int i = 0; i < pattern.length; i++) {
                if (stopIndex >= buffer.length) {
                    stopIndex -= buffer.length;
                }
                if (pattern[i] != buffer[stopIndex]) {
                    continue stop;
                }
                stopIndex++;
            }
            return start;
        }
        return -1;
    }

    /**
     * Grows the array so that length more bytes fit. If they already fit, nothing will happen. No bytes
     * are added to the buffer's contents.
     */
    public void ensureCapacity( int length ) {
        if (count + length > buffer.length) {
            grow(length);
        }
    }

    /**
     * Creates a new octo buffer with initial capacity of 52 bytes. It is expanded automatically.
     */
    public OctoBuffer() {
        this(52);
    }

    /**
     * Reads a UTF-8 string without terminating zero. An exception is thrown if fewer bytes are available.
     */
    @Override
    public String readString( final int length ) throws EndOfBufferException {
        if (length < 0) {
            throw new EndOfBufferException("readString in Octobuffer: " + length + " < 0");
        }
        if (length > count) {
            throw new EndOfBufferException("readString in Octobuffer: " + length + " > " + count);
        }
        if (length == 0) {
            return "";
        }
        final String result;
        // Decodes directly from the array when the bytes do not wrap. Otherwise readBytes2
        // assembles a contiguous copy and consumes it.
        if (readIndex + length <= buffer.length) {
            result = Utf8Codec.decodeUtf8(buffer, readIndex, length);
            advanceRead(length);
        } else {
            result = Utf8Codec.decodeUtf8(readBytes(length));
        }
        return result;
    }

    /**
     * Creates a new octo buffer as view over the byte array. The whole array is used as underlying heap
     * buffer store. All changes to this buffer will happen to the underlying store. Ensure that the store
     * will not be used or changed elsewhere.
     */
    public OctoBuffer( byte[] data, int offset, int length ) {
        this(0, data, offset, length);
    }

    /**
     * Reads the specified number of bytes. If there are too few bytes to be read, an exception will be
     * thrown.
     */
    @Override
    public byte[] readBytes( final int length ) throws EndOfBufferException {
        if (length < 0) {
            throw new EndOfBufferException("OctoBuffer cannot read negative bytes in readBytes(" + length + ").");
        }
        if (length > count) {
            throw new EndOfBufferException("OctoBuffer not large enough (" + count + ") for readBytes(" + length + ").");
        }
        if (length == 0) {
            return ByteArrays.EMPTY;
        }
        final byte[] result = new byte[length];
        final int toEndOfBuffer = Math.min(buffer.length - readIndex, length);
        System.arraycopy(buffer, readIndex, result, 0, toEndOfBuffer);
        if (toEndOfBuffer != length) {
            System.arraycopy(buffer, 0, result, toEndOfBuffer, length - toEndOfBuffer);
        }
        advanceRead(length);
        return result;
    }

    private final int getShort( final int start, int endStart ) {
        final int result;
        if (endStart <= 0) {
            // The high byte keeps its sign. Callers cast the result to short, which only keeps the
            // low 16 bits.
            result = buffer[start] << 8 | (buffer[start + 1] & 0xff);
        } else {
            result = buffer[start] << 8 | (buffer[0] & 0xff);
        }
        return result;
    }

    /**
     * Callers must have made room first. This method only moves the index and the count and never
     * grows the array.
     */
    private void advanceWrite( int data_to_write ) {
        writeIndex += data_to_write;
        if (writeIndex >= buffer.length) {
            writeIndex -= buffer.length;
        }
        count += data_to_write;
    }

    @Override
    public boolean equals( Object other ) {
        return contentEquals(other, true);
    }

    private void advanceRead( final int length ) {
        readIndex += length;
        if (readIndex >= buffer.length) {
            readIndex -= buffer.length;
        }
        count -= length;
        streamPosition += length;
    }

    /**
     * Reads all remaining bytes into a new array.
     */
    public byte[] drainBytes() {
        final byte[] result;
        if (count == 0) {
            result = ByteArrays.EMPTY;
        } else {
            result = new byte[count];
            final int toEndOfBuffer = Math.min(buffer.length - readIndex, count);
            System.arraycopy(buffer, readIndex, result, 0, toEndOfBuffer);
            if (toEndOfBuffer != count) {
                System.arraycopy(buffer, 0, result, toEndOfBuffer, count - toEndOfBuffer);
            }
            advanceRead(count);
        }
        return result;
    }

    /**
     * Reserves a 2-byte slot, initially 0, and returns its stream position. This is meant to be
     * paired with writeLengthPrefix.
     */
    public long takePosition() {
        final long pos = getEnd();
        writeShort(0);
        return pos;
    }

    @Override
    public boolean isWrapped() {
        // True when the readable bytes run past the array end and continue at index 0.
        return readIndex + count > buffer.length;
    }

    @Override
    public short readShort() throws EndOfBufferException {
        if (count < 2) {
            throw new EndOfBufferException("OctoBuffer not large enough (" + count + ") for readShort()");
        }
        final int wrapAt = readIndex + 2 - buffer.length;
        final int result = getShort(readIndex, wrapAt);
        advanceRead(2);
        return (short) result;
    }

    public int writeShort( int v ) {
        if (count + 2 > buffer.length) {
            grow(2);
        }
        final int wrapAt = writeIndex + 2 - buffer.length;
        putShort(writeIndex, wrapAt, v);
        advanceWrite(2);
        return 2;
    }

    /**
     * Returns up to maxLength bytes as text without consuming them, or "{}" if the buffer is empty.
     */
    public String peekString( final int maxLength ) {
        // An empty buffer gives "{}" rather than "". The charset is guessed separately for each of
        // the two wrap halves.
        if (isEmpty()) {
            return "{}";
        }
        final int length = Math.min(count, maxLength);
        final int toEndOfBuffer = Math.min(buffer.length - readIndex, length);
        String result = CharsetCodec.decodeGuessed(buffer, readIndex, toEndOfBuffer);
        if (toEndOfBuffer != length) {
            // Wrapped.
            result += CharsetCodec.decodeGuessed(buffer, 0, length - toEndOfBuffer);
        }
        return result;
    }

    public String readCharsetString( final int length, String charsetName ) throws EndOfBufferException {
        if (length < 0) {
            throw new EndOfBufferException("readString in Octobuffer: " + length + " < 0");
        }
        if (length > count) {
            throw new EndOfBufferException("readString in Octobuffer: " + length + " > " + count);
        }
        if (length == 0) {
            return "";
        }
        String result;
        // "GUESS" picks the charset from the bytes starting at the read index.
        if (charsetName.equals("GUESS")) {
            charsetName = CharsetCodec.guessCharset(buffer, readIndex, length);
        }
        charsetName = CharsetNames.canonical(charsetName);
        try {
            if (readIndex + length < buffer.length) {
                result = new String(buffer, readIndex, length, charsetName);
                advanceRead(length);
            } else {
                final byte[] data = readBytes(length);
                result = new String(data, charsetName);
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return result;
    }

    @Override
    public int hashCode() {
        int result;
        // The two halves of a wrapped buffer are hashed in order, with the first result passed in
        // as the seed. Equal contents therefore hash the same whatever the wrap point.
        if (readIndex + count <= buffer.length) {
            result = DataUtil.hashBytes(buffer, readIndex, count, 4242);
        } else {
            // Wraps.
            final int toEnd = buffer.length - readIndex;
            result = DataUtil.hashBytes(buffer, readIndex, toEnd, 4242);
            result = DataUtil.hashBytes(buffer, 0, count - toEnd, result);
        }
        return result;
    }

    @Override
    public int writeTo( final ByteWriter writer ) {
        final int toEndOfBuffer = Math.min(buffer.length - readIndex, count);
        writer.write(buffer, readIndex, toEndOfBuffer);
        if (toEndOfBuffer != count) {
            writer.write(buffer, 0, count - toEndOfBuffer);
        }
        return count;
    }

    public int writeVarLong( long value ) {
        // Continuation format with 7 bits per byte, most significant group first. Every byte
        // except the last has the 0x80 bit set. The buffer is grown once up front, so the
        // writeByte calls below never grow it.
        final int length = varLongSize(value);
        if (count + length > buffer.length) {
            grow(length);
        }

        for (int i = length - 1; i > 0; i--) {
            // Only the low 8 bits survive in writeByte. The 0x80 added below overrides bit 7 of
            // this group.
            final int next = (int) (value >>> (i * 7));
            writeByte(next | 0x80);
        }
        writeByte((int) (value & 127L));
        return length;
    }

    /**
     * Grows the array so that additionalBytes more bytes fit.
     */
    private void grow( int additionalBytes ) {
        // Computed in long so that count + additionalBytes cannot overflow before the check.
        final long minAcceptable = (long) additionalBytes + count;
        final long maxAcceptable = Integer.MAX_VALUE;

        if (minAcceptable > maxAcceptable) {
            throw new OutOfMemoryError("Had " + count + " bytes. Wanted additional " + additionalBytes + " bytes");
        }

        // Starts at 2 or more because 1 * 3 >>> 1 is 1, which would never grow. Each round grows
        // by 1.5x until the size is strictly larger than needed. Example: from 52 bytes with 60
        // needed, the new size is 78.
        long newSize = Math.max(2, this.buffer.length);

        while (newSize <= minAcceptable) {
            newSize = ((newSize * 3) >>> 1);
        }
        if (newSize > Integer.MAX_VALUE) {
            newSize = Integer.MAX_VALUE;
        }

        // Reached only when the size was already capped at Integer.MAX_VALUE, or when the data
        // already fit.
        if (newSize == this.buffer.length) {
            EngineLog.logInfo("Asked for resize octobuffer, when not needed: " + this.buffer.length + " "
                    + additionalBytes, 5, "OctoBuffer");
        } else {

            if (newSize > 1024 * 1024 * 32) {
                EngineLog.logInfo("Octobuffer resized to more than error size; needs " + this.buffer.length + " + "
                        + additionalBytes + ", allocated " + newSize, 5, "OctoBuffer");
            }

            byte[] destination = new byte[(int) newSize];
            // Copies the readable bytes, unwrapping them if needed, into the start of the new
            // array. A wrapped buffer has its second half at 0..writeIndex.
            if (readIndex + count <= this.buffer.length) {
                System.arraycopy(this.buffer, readIndex, destination, 0, count);
            } else {
                if (count != 0) {
                    // Has wrapped.
                    final int toEnd = this.buffer.length - readIndex;
                    System.arraycopy(this.buffer, readIndex, destination, 0, toEnd);
                    System.arraycopy(this.buffer, 0, destination, toEnd, this.writeIndex);
                }
            }
            // Bytes before the read index are dropped, so the mark cannot point back past here.
            markPosition = streamPosition;
            // Normalize.
            readIndex = 0;
            writeIndex = count;
            this.buffer = destination;
        }
    }

    @Override
    public ByteInputStream asInputStream() {
        return new ByteInputStream(this);
    }

    /**
     * Reads up to maxBytes. Without mayBlock it stops as soon as available() reports 0. With
     * mayBlock it sizes each round from the free space instead. When the buffer is full, the first
     * round reads a single byte (which may block), so it can detect end of stream before growing
     * by 4096. Returns the byte count so far when the stream ends.
     */
    public int readFromStream( InputStream is, int maxBytes, boolean mayBlock ) throws IOException {
        int result = 0;
        boolean firstRead = true;
        while (maxBytes > 0) {
            int additionalSize = is.available();
            if (additionalSize == 0) {
                if (!mayBlock) {
                    break;
                }
                additionalSize = buffer.length - count;
                if (additionalSize == 0) {
                    if (firstRead) {
                        int c = is.read();
                        if (c < 0) {
                            break;
                        }
                        writeByte(c);
                        maxBytes--;
                        result++;
                    }
                    additionalSize = 4096;
                }
                firstRead = false;
            } else if (mayBlock) {
                // When blocking is allowed, reads at least the free space, so a reported amount
                // smaller than the free space does not cause extra rounds.
                additionalSize = Math.max(additionalSize, buffer.length - count);
            }
            // Each round is capped at 16 MiB to limit a single growth step.
            int bytesToRead = MathUtil.min3(additionalSize, maxBytes, 1024 * 1024 * 16);
            if (count + bytesToRead > buffer.length) {
                grow(bytesToRead);
            }
            do {
                int bytesRead;
                // A single read never crosses the array end. A wrapped remainder is read in a
                // later loop pass at index 0.
                if (writeIndex + bytesToRead < buffer.length) {
                    bytesRead = is.read(buffer, writeIndex, bytesToRead);
                } else {
                    bytesRead = is.read(buffer, writeIndex, buffer.length - writeIndex);
                }
                if (bytesRead < 0) {
                    return result;
                }
                advanceWrite(bytesRead);
                maxBytes -= bytesRead;
                bytesToRead -= bytesRead;
                result += bytesRead;
                additionalSize -= bytesRead;
            } while (bytesToRead > 0 && (mayBlock || additionalSize > 0));
        }
        return (result);
    }

    public static int varLongSize( final long value ) {
        // Bits needed, divided by 7 and rounded up. Zero still takes one byte.
        return value == 0 ? 1 : MathUtil.divCeil(BitUtil.highestBitIndex(value) + 1, 7);
    }

    /**
     * Maps an absolute stream position to an array index for an in-place write. A position before
     * the data is rewound to. A position past the end extends count, and the skipped bytes keep
     * the array's previous contents. The grow amount is based on count.
     */
    private int indexFor( final long position, final int bytesRequired ) {
        if (streamPosition > position) {
            seek(position);
        }
        final int offset = (int) (position - streamPosition);
        if (offset + bytesRequired > buffer.length) {
            grow(offset + bytesRequired - count);
        }
        // The number of bytes written is equal to how much we must increase the
        // count with.
        final int fillBytes = (int) Math.max(0, (position + bytesRequired) - (streamPosition + count));
        advanceWrite(fillBytes);
        final int result = readIndex + offset;
        return result >= buffer.length ? result - buffer.length : result;
    }

    public int capacity() {
        return buffer.length;
    }

    public byte getByteAt( final int index ) {
        final int indexInBuffer = readIndex + index;
        // index is relative to the read index. There is no check against count.
        return buffer[indexInBuffer >= buffer.length ? indexInBuffer - buffer.length : indexInBuffer];
    }

    /**
     * Reads a terminated string. This method is slow because it walks from one end of the buffer until it
     * finds the first zero byte.
     */
    public String readCString() throws EndOfBufferException {
        return Utf8Codec.decodeUtf8(readCStringBytes());
    }

    /**
     * Writes a short in front of the readable data, moving the read index and stream position back
     * by 2.
     */
    public int prependShort( int v ) {
        if (count + 2 > buffer.length) {
            grow(2);
        }
        unread(2);
        final int wrapAt = readIndex + 2 - buffer.length;
        putShort(readIndex, wrapAt, v);
        return 2;
    }

    public byte[] detachArray() {
        final byte[] result;
        // Hands out the backing array itself only when it is exactly full and unwrapped. This
        // buffer is then left empty at the end of the stream. In every other case the bytes are
        // copied out and consumed.
        if (count == buffer.length && readIndex == 0) {
            result = buffer;
            buffer = ByteArrays.EMPTY;
            streamPosition += count;
            count = 0;
            readIndex = 0;
            writeIndex = 0;
        } else {
            result = drainBytes();
        }
        return result;
    }

    public int writeCString( String s ) {
        int result = writeString(s);
        writeByte(0);
        return 1 + result;
    }

    public int writeCrLf() {
        return writeByte(13) + writeByte(10);
    }

    /**
     * Compares the readable bytes in order, walking both rings independently. It only uses the
     * other buffer's getBuffer/getReadIndex/available, so it works with any ReadableBuffer. With
     * comparePosition set, the base stream positions must also match.
     */
    private boolean contentEquals( Object other, boolean comparePosition ) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        if (other instanceof ReadableBuffer == false) {
            return false;
        }

        ReadableBuffer s = (ReadableBuffer) other;
        if (count != s.available()) {
            return false;
        }
        if (comparePosition && streamPosition != s.getBasePosition()) {
            return false;
        }
        int readIndex1Position = this.readIndex;
        int readIndex2Position = s.getReadIndex();
        byte[] buffer2 = s.getBuffer();
        for (int i = 0; i < count; i++) {
            if (buffer[readIndex1Position] != buffer2[readIndex2Position]) {
                return false;
            }
            readIndex2Position++;
            if (readIndex2Position >= buffer2.length) {
                readIndex2Position -= buffer2.length;
            }
            readIndex1Position++;
            if (readIndex1Position >= this.buffer.length) {
                readIndex1Position -= this.buffer.length;
            }
        }
        return true;
    }

    @Override
    public int read( final byte[] dst, final int offset, final int length ) {
        // Returns -1 when empty, as InputStream.read does, but 0 for a zero-length request on a
        // non-empty buffer.
        if (count == 0) {
            return -1;
        }
        if (length == 0) {
            return 0;
        }
        int result = Math.min(length, count);
        final int toEndOfBuffer = Math.min(buffer.length - readIndex, result);
        System.arraycopy(buffer, readIndex, dst, offset, toEndOfBuffer);
        if (toEndOfBuffer != result) {
            System.arraycopy(buffer, 0, dst, offset + toEndOfBuffer, result - toEndOfBuffer);
        }
        advanceRead(result);
        return result;
    }

    /**
     * Creates a new octo buffer as view over the byte array. The whole array is used as underlying heap
     * buffer store. All changes to this buffer will happen to the underlying store. Ensure that the store
     * will not be used or changed elsewhere.
     */
    public OctoBuffer( byte[] data ) {
        this(0, data, 0, data.length);
    }

    /**
     * Creates a buffer with the given capacity. Both values of isDirect allocate a heap array.
     */
    public OctoBuffer( final int size, boolean isDirect ) {
        // A capacity of 0 shares ByteArrays.EMPTY instead of allocating. The first write grows it
        // to 3 bytes.
        if (size == 0) {
            buffer = ByteArrays.EMPTY;
        } else if (isDirect) {
            buffer = new byte[size];
        } else {
            buffer = new byte[size];
        }
        clear();
    }

    /**
     * We do not have any direct octobuffer versions so this always return false.
     */
    @Override
    public boolean isDirect() {
        return false;
    }

    /**
     * Appends a string to the buffer. If the string is ASCII the string will not be terminated by '0'. It
     * will be converted to UTF-8 if it is not ASCII.
     */
    public int writeString( String s ) {
        // Non-ASCII text is UTF-8 encoded. The return value is the byte count, which can differ
        // from s.length().
        return CharsetCodec.isAscii(s) ? writeAscii(s) : writeBytes(Utf8Codec.toBytes(s));
    }

    public short getShortAt( final int index ) {
        int indexInBuffer = readIndex + index;
        if (indexInBuffer >= buffer.length) {
            indexInBuffer -= buffer.length;
        }
        // index is relative to the read index. wrapAt is positive only when the second byte falls
        // at array index 0.
        final int wrapAt = indexInBuffer + 2 - buffer.length;
        return (short) getShort(indexInBuffer, wrapAt);
    }

    public int putByteAt( final long position, final int b ) {
        final int index = indexFor(position, 1);
        buffer[index] = (byte) b;
        return 1;
    }

    /**
     * Attempts to skip over length number of bytes. The method will return the number of actual bytes
     * skipped which will not be larger than the number of bytes in the buffer.
     */
    @Override
    public long skipLong( final long length ) {
        if (length < 0) {
            Assert.check(false, "Cannot skip negative length: " + length);
        }
        // Skips at most the readable bytes. The return value says how many were actually skipped.
        final int bytes_to_skip = (int) Math.min(length, count);
        advanceRead(bytes_to_skip);
        return bytes_to_skip;
    }

    @Override
    public int available() {
        return count;
    }

    @Override
    public byte[] toByteArray() {
        final byte[] result = new byte[count];
        final int toEndOfBuffer = Math.min(buffer.length - readIndex, count);
        System.arraycopy(buffer, readIndex, result, 0, toEndOfBuffer);
        if (toEndOfBuffer != count) {
            System.arraycopy(buffer, 0, result, toEndOfBuffer, count - toEndOfBuffer);
        }
        return result;
    }

    @Override
    public int readInt() throws EndOfBufferException {
        if (count < 4) {
            throw new EndOfBufferException("OctoBuffer not large enough (" + count + ") for readInt()");
        }
        final int wrapAt = readIndex + 4 - buffer.length;
        final int result = getInt(readIndex, wrapAt);
        advanceRead(4);
        return result;
    }

    @Override
    public int readableBytes() {
        return available();
    }

    public int putShortAt( final long position, int v ) {
        final int index = indexFor(position, 2);
        putShort(index, index + 2 - buffer.length, v);
        return 2;
    }

    /**
     * Reads a CString. This method is quite expensive as it must walk the entire buffer from the
     * beginning.
     */
    public byte[] readCStringBytes() throws EndOfBufferException {
        // The search is relative to the read index. The terminator is consumed but not returned,
        // so an empty C string gives an empty array.
        final int zeroAt = indexOfByte((byte) 0, 0);
        if (zeroAt < 0) {
            throw new EndOfBufferException("Did not find 0 terminator. Buffer size is " + count);
        }
        final byte[] dst = readBytes(zeroAt);
        if (readByte() != 0) {
            Assert.check(false, "prirono.util.array.OctoBuffer.java(OctoBuffer.java:909)");
        }
        return dst;
    }

    @Override
    public int writeByte( int value ) {
        if (count + 1 > buffer.length) {
            grow(1);
        }
        buffer[writeIndex] = (byte) value;
        advanceWrite(1);
        return 1;
    }

    public int copyInto( final InputSource source, int howMuch ) {
        if (howMuch < 0) {
            Assert.check(false, "Argument length must not be negative: " + howMuch);
        }
        // Copies at most what the source has available. The return value tells the caller the
        // actual amount.
        if (howMuch > source.available()) {
            howMuch = source.available();
        }
        if (count + howMuch > buffer.length) {
            grow(howMuch);
        }
        final int toEndOfBuffer = Math.min(buffer.length - writeIndex, howMuch);
        // The first copy fills up to the array end, and the second continues at index 0.
        source.read(buffer, writeIndex, toEndOfBuffer);
        if (toEndOfBuffer != howMuch) {
            source.read(buffer, 0, howMuch - toEndOfBuffer);
        }
        advanceWrite(howMuch);
        return howMuch;
    }

    /**
     * Returns an offset from the read index, not an array index. The first scan covers the data up
     * to the array end. The second scan covers only a wrapped remainder, which ends at writeIndex.
     */
    public int indexOfByte( final byte target, int startIndex ) {
        if (startIndex >= count) {
            return -1;
        }
        if (startIndex < 0) {
            startIndex = 0;
        }
        int result = startIndex;
        int startPosition = readIndex + startIndex;
        if (startPosition >= buffer.length) {
            startPosition -= buffer.length;
        }
        int endPosition = Math.min(buffer.length, readIndex + count);
        int i = startPosition < readIndex ? endPosition : startPosition;
        while (i < endPosition) {
            if (buffer[i++] == target) {
                return result;
            }
            result++;
        }
        // If the data ends before the array end, nothing wrapped and there is no second part to
        // scan.
        if (endPosition != buffer.length) {
            return -1;
        }
        endPosition = writeIndex;
        i = startPosition < readIndex ? startPosition : 0;
        while (i < endPosition) {
            if (buffer[i++] == target) {
                return result;
            }
            result++;
        }
        return -1;
    }

    /**
     * Reads the contents of the buffer into the byte array beginning at the specified offset. The number
     * of bytes copied is only limited by the size of data, but normally you will use the size() method to
     * figure out, how many bytes there are in the buffer.
     */
    @Override
    public int copyTo( final byte[] dst, int offset ) {
        // The destination must hold count bytes from offset. Nothing is consumed.
        final int toEndOfBuffer = Math.min(buffer.length - readIndex, count);
        System.arraycopy(buffer, readIndex, dst, offset, toEndOfBuffer);
        if (toEndOfBuffer != count) {
            System.arraycopy(buffer, 0, dst, offset + toEndOfBuffer, count - toEndOfBuffer);
        }
        return count;
    }

    /**
     * Creates a new octo buffer with the specified initial capacity. It is expanded automatically.
     */
    public OctoBuffer(int capacity) {
        this(capacity, false);
    }

    @Override
    public String toString() {
        return peekString(8192);
    }

    public int writeInt( int v ) {
        if (count + 4 > buffer.length) {
            grow(4);
        }
        final int wrapAt = writeIndex + 4 - buffer.length;
        putInt(writeIndex, wrapAt, v);
        advanceWrite(4);
        return 4;
    }

    /**
     * Updates a previous position with length based on the new position (which is used as the length).
     * This method is meant to be called at the end of an operation where the length becomes clear and it
     * then used to update the starting position at a 16-bit number before the start position. The length
     * does not include the 16 bits at the start position.
     */
    public int writeLengthPrefix( final long start ) {
        // start is the position of the 2-byte slot returned by takePosition. The value stored
        // excludes the slot itself. Example: slot at 100 and end at 112 store 10. Lengths above
        // 32767 wrap when cast to short.
        final long length = getEnd() - start;
        final short totalLength = (short) (length - 2);
        putShortAt(start, totalLength);
        return 2;
    }

    @Override
    public boolean isEmpty() {
        return count == 0;
    }

    @Override
    public boolean isExhausted() {
        return isEmpty();
    }

    @Override
    public int writeObject( Writable object ) {
        if (object instanceof ByteSource2) {
            return readFrom((ByteSource2) object);
        } else {
            return object.writeTo(this);
        }
    }

    public void clear() {
        // Only the indexes are reset. The array and its old contents stay as they are.
        writeIndex = readIndex = count = 0;
        streamPosition = markPosition = 0;
    }

    @Override
    public int writeBytes( byte[] data ) {
        return write(data, 0, data.length);
    }

    @Override
    public long getBasePosition() {
        return streamPosition;
    }

    @Override
    public byte[] getBuffer() {
        return buffer;
    }

    @Override
    public int getUnsignedByteAt( final int offset ) {
        return getByteAt(offset) & 255;
    }

    @Override
    public int getWriteIndex() {
        return writeIndex;
    }

    @Override
    public int readUnsignedByte() throws EndOfBufferException {
        // -> 0-255
        return readByte() & 0xFF;
    }

    @Override
    public void mark() {
        markPosition = streamPosition;
    }

    public long writeZigZagVarLong( long value ) {
        value = BitUtil.shiftLeftSigned(value);
        return writeVarLong(value);
    }

    @Override
    public InputSource slice( int maxLength ) {
        return head(maxLength);
    }

    @Override
    public int getReadIndex() {
        return readIndex;
    }

    @Override
    public void reset() {
        long diff = streamPosition - markPosition;
        // Rewinds to the mark. This relies on the bytes since the mark still being in the array,
        // which grow() ensures by raising the mark.
        unread((int) diff);
    }

    public InputSource copyRemaining() {
        return head(count);
    }

    @Override
    public boolean hasMore() {
        return !isEmpty();
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    @Override
    public int getRemaining() {
        return available();
    }

    @Override
    public int getLength() {
        return available();
    }

    @Override
    public long getPosition() {
        return getBasePosition();
    }

    @Override
    public byte[] toBytes() {
        return toByteArray();
    }

    @Override
    public byte[] getBytes() {
        return drainBytes();
    }

    @Override
    public byte[] getArray() {
        return getBuffer();
    }

    @Override
    public int getWrappedLength() {
        return getWriteIndex();
    }

    @Override
    public boolean isEmptyFlag() {
        return isEmpty();
    }

    @Override
    public boolean isAtEnd() {
        return isExhausted();
    }

    @Override
    public boolean isFull() {
        // Fully read: nothing is left to hand on (the pump in StreamReader stops here).
        return isEmpty();
    }

    @Override
    public int peek( final int offset ) {
        return getUnsignedByteAt(offset);
    }

    @Override
    public int skipBytes( int size ) {
        return (int) skipLong(size);
    }

    /** Reads one byte as a flag. */
    @Override
    public int readFlag() {
        return readUnsignedByte2();
    }

    /** Reads an unsigned byte, or -1 when the buffer is empty. */
    @Override
    public int readUnsignedByte2() {
        if (isEmpty()) return -1;
        final int b = getUnsignedByteAt(0);
        skipLong(1);
        return b;
    }

    /** Reads into buf from offs to its end. */
    @Override
    public int readInto( byte[] buf, int offs ) {
        return read(buf, offs, buf.length - offs);
    }
}
