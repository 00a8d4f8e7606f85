package prirono.io;

/**
 * Copy of an AutoDetectDecoder that reports each delegate it sets or uses
 * to the owning DecoderHolder.
 */
public class BoundAutoDetectDecoder extends AutoDetectDecoder {
    final DecoderHolder owner;

    BoundAutoDetectDecoder(DecoderHolder owner, AutoDetectDecoder src) {
        super(src);
        this.owner = owner;
    }

    @Override
    protected void onDelegateSet(CharDecoder decoder) {
        // Each delegate set or used is published to the holder.
        owner.delegate = decoder;
    }
}
