package prirono.io;

/** A frame held as its encoded bytes. */
public final class EncodedFrame implements Frame {
    public final byte[] bytes;

    public EncodedFrame(byte[] bytes) {
        // The array is stored as given, so later changes to it show in the frame.
        this.bytes = bytes;
    }
}
