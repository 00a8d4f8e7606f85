package prirono.io;

/** Holds the decoder that a BoundAutoDetectDecoder has chosen. */
public class DecoderHolder {
    /**
     * Null until a decoder has been set.
     */
    CharDecoder delegate;
}
