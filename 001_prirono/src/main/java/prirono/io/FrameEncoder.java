package prirono.io;

import prirono.Address;

public final class FrameEncoder {
    public static byte[] toBytes(Address address) {
        return address.toBytes();
    }

    /** Writes the tag byte 3, the low 40 bits of {@code id} in little-endian order, then {@code data}. */
    public static Frame encodeFrame(byte[] data, long id) {
        // The frame is 6 bytes plus data: the tag, then the id. For example, id 0x0102 gives bytes
        // 03 02 01 00 00 00.
        OctoBuffer b = new OctoBuffer();

        b.writeByte((byte) 3);
        b.writeByte((byte) ((id) & 0xff));
        b.writeByte((byte) ((id >> (long) 8) & 0xff));
        b.writeByte((byte) ((id >> (long) 16) & 0xff));
        b.writeByte((byte) ((id >> (long) 24) & 0xff));
        // Bits above 40 are dropped, so ids must fit in 40 bits to survive a round trip.
        b.writeByte((byte) ((id >> (long) 32) & 0xff));

        b.writeBytes(data);
        return new EncodedFrame(b.toBytes());
    }
}
