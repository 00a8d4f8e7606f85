package prirono.io;

/** Decodes a sequence of 2 bytes, low byte first, into UTF-16 characters. */
public final class LittleEndianCharDecoder extends ByteSourceDecoder {

	@Override
	public char readChar() throws CodecException {
		// The first byte read is the low eight bits, so the bytes 0x41 0x00 give 'A'.
		return (char) (source.readUnsignedByte() + (this.readUnsignedByte2() << 8));
	}

	public LittleEndianCharDecoder(ByteSource source) {
		super(source);
	}

}
