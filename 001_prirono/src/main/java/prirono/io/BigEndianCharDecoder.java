package prirono.io;

/** Decodes a sequence of 2 bytes, high byte first, into UTF-16 characters. */
public final class BigEndianCharDecoder extends ByteSourceDecoder {

	@Override
	public char readChar() throws CodecException {
		// The first byte read becomes the high eight bits, so the bytes 0x00 0x41 give 'A'.
		return (char) ((source.readUnsignedByte() << 8) + this.readUnsignedByte2());
	}

	public BigEndianCharDecoder(ByteSource source) {
		super(source);
	}

}
