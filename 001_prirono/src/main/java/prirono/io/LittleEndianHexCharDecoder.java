package prirono.io;

/** Reads a sequence of 4 bytes, low byte first, interpreted as UTF-32 numbers and emits a sequence of characters. */
public final class LittleEndianHexCharDecoder extends ByteSourceDecoder {

	@Override
	public char readChar() throws CodecException {
		if (this.pendingChar != '\0') {
			final char ch = this.pendingChar;
			this.pendingChar = '\0';
			return ch;
		}
		// The first byte read is the lowest of the 32 bits, the fourth is the highest.
		return this.codePointToChar(source.readUnsignedByte() + ((this.readUnsignedByte2() << 8) + ((this.readUnsignedByte2() << 16) + (this.readUnsignedByte2() << 24))));
	}

	public LittleEndianHexCharDecoder(ByteSource source) {
		super(source);
	}

}
