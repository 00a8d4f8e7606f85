/*
 * Computes a keyed HMAC on top of another digest, which it drives in two passes. The constructor
 * reads the key, and hashes it first if it is longer than a block. It then builds both pads in
 * keyBlock and primes the digest with the inner pad. Data writes go straight to the inner digest.
 * copyTo finishes the inner hash and feeds the outer pad plus that result back in. It then emits
 * the outer hash and primes the inner pad again for the next message.
 */
package prirono;

/**
 * HMAC computed with an inner digest.
 */
public final class HmacFilter extends DigestHasher {

	private final int blockSize;
	private final DigestHasher inner;
	private final byte[] keyBlock;

	public HmacFilter(int blockSize, DigestHasher inner, int outputSize, int keyLength, prirono.io.ByteInput keyInput) throws prirono.io.EndOfBufferException {
		super(inner.digestSize(), outputSize);
		this.inner = inner;
		this.blockSize = blockSize;
		// Layout: inner pad at 0, outer pad at blockSize, and from 2*blockSize room for the inner
		// hash result.
		keyBlock = new byte[blockSize*2+Math.max(this.inner.digestSize(), outputSize*2)];
		final byte[] oKey = keyLength <= blockSize ? keyBlock : new byte[keyLength];
		if(keyInput.read(oKey, 0, keyLength) != keyLength) throw new prirono.io.EndOfBufferException();
		if(keyLength > blockSize) {
			this.inner.write(oKey, 0, keyLength);
			this.inner.writeTo(new prirono.io.OctoBuffer(keyBlock, 0, 0));
		}
		for(int i = 0; i < blockSize; i++) {
			keyBlock[i+blockSize] = (byte)(keyBlock[i]^0x5c);
			keyBlock[i] ^= 0x36;
		}
		applyInnerPad();
	}

	private void applyOuterPad() {
		// The inner hash lands right after the outer pad, so the next write covers the outer pad
		// and that result in one contiguous range.
		inner.copyTo(keyBlock, blockSize*2);
		inner.write(keyBlock, blockSize, blockSize+maxLength);
	}
	private void applyInnerPad() {
		inner.write(keyBlock, 0, blockSize);
	}
	@Override
	public int copyTo(byte[] result, final int offset) {
		applyOuterPad();
		final int length = inner.copyTo(result, offset);
		applyInnerPad();
		return length;
	}

	@Override
	public int writeBytes(byte[] bytes){
		return inner.writeBytes(bytes);
	}

	@Override
	public int write(byte[] bytes, int offset, int length){
		return inner.write(bytes, offset, length);
	}

	@Override
	public int writeByte(int oneByte){
		return inner.writeByte(oneByte);
	}
}
