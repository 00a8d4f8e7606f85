package prirono;

import prirono.io.ByteWriter;
import prirono.io.OctoBuffer;
import prirono.io.Writable;

/**
 * Hasher that can also be written to as a ByteWriter.
 */

public abstract class ReusableHasher implements ByteWriter {

	/**
	 * Writes the digest into a new array of digestSize() bytes and returns it.
	 */

	public final byte[] digest() {
		
		int digestSize = digestSize();
		byte[] result = new byte[digestSize];

		OctoBuffer hashNode = new OctoBuffer(result, 0, 0);
		signInto(hashNode);
		
		if(hashNode.available() != digestSize() ||
		   hashNode.getBuffer() != result) {
			
			Assert.check(false, "prirono.crypto.ReusableHasherSigner.java(ReusableHasherSigner.java:83)");
		}
		
		return result;
	}
	
	public abstract int digestSize();

	public abstract void signInto(ByteWriter writer);

	@Override
	public abstract int write(byte[] data, int dataOffset, int count);

	@Override
	public int writeBytes(byte[] bytes) {
		
		return write(bytes, 0, bytes.length);
	}

	@Override
	public final int writeObject(Writable writable) {
		
		return writable.writeTo((ByteWriter)this);
	}
	
	@Override
	public int writeByte(int value) {
		
		// Allocates a one-byte array on each call.
		return write(new byte[]{(byte)value}, 0, 1);
	}
	

}
