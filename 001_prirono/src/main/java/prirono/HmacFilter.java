package prirono;

/**
 * HMAC computed with an inner digest.
 */
public final class HmacFilter extends ReusableHasher2 {

	private final int blockSize;
	private final ReusableHasher2 inner;
	private final byte[] keyBlock;

	public HmacFilter(int blockSize, ReusableHasher2 inner, int outputSize, int keyLength, prirono.io.ByteInput keyInput) throws prirono.io.EndOfBufferException {
		super(inner.getDigestLength(), outputSize);
		this.inner = inner;
		this.blockSize = blockSize;
		// Layout: inner pad at [0,blockSize), outer pad at [blockSize,2*blockSize), then room for
		// the inner digest.
		keyBlock = new byte[blockSize*2+Math.max(this.inner.getDigestLength(), outputSize*2)];
		// A key longer than the block is read into a separate array and hashed into keyBlock.
		// Shorter keys go straight into keyBlock, and the zeros after them act as padding.
		final byte[] oKey = keyLength <= blockSize ? keyBlock : new byte[keyLength];
		if(keyInput.read(oKey, 0, keyLength) != keyLength) throw new prirono.io.EndOfBufferException();
		if(keyLength > blockSize) {
			this.inner.update(oKey, 0, keyLength);
			this.inner.finish((prirono.io.ByteOutput) new prirono.io.OctoBuffer(keyBlock, 0, 0));
		}
		// Standard HMAC pads: 0x36 for the inner pad, 0x5c for the outer pad.
		for(int i = 0; i < blockSize; i++) {
			keyBlock[i+blockSize] = (byte)(keyBlock[i]^0x5c);
			keyBlock[i] ^= 0x36;
		}
		applyInnerPad();
	}

	private void applyOuterPad() {
		inner.finishInto(keyBlock, blockSize*2);
		// The inner digest is written after the two pads, then hashed together with the outer pad.
		inner.update(keyBlock, blockSize, blockSize+digestLength);
	}
	private void applyInnerPad() {
		inner.update(keyBlock, 0, blockSize);
	}
	@Override
	public int finishInto(byte[] result, final int offset) {
		applyOuterPad();
		final int length = inner.finishInto(result, offset);
		// The inner pad is restarted at once, so the object is ready for the next message.
		applyInnerPad();
		return length;
	}

	@Override
	public int updateAll(byte[] bytes){
		return inner.updateAll(bytes);
	}

	@Override
	public int update(byte[] bytes, int offset, int length){
		return inner.update(bytes, offset, length);
	}

	@Override
	public int updateByte(int oneByte){
		return inner.updateByte(oneByte);
	}
}
