package prirono.io;

/** A source of bytes that a buffer reads from (see OctoBuffer.readFrom). */
public interface ByteSource2 {
    int available();

    int copyTo(byte[] dst, int offset);

    int writeTo(ByteWriter writer);

    int getRemaining();
}
