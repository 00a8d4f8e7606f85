package prirono.io;

/** Reads a sequence of 4 bytes, high byte first, interpreted as UTF-32 numbers and emits a sequence of characters. */
public final class BigEndianHexCharDecoder extends ByteSourceDecoder {

	@Override
	public char readChar() throws CodecException {
		if (this.pendingChar != '\0') {
			final char ch = this.pendingChar;
			this.pendingChar = '\0';
			return ch;
		}
		// A character left pending by the previous call is returned first, before any new bytes
		// are consumed.
		return this.codePointToChar((source.readUnsignedByte() << 24) + (this.readUnsignedByte2() << 16) + (this.readUnsignedByte2() << 8) + this.readUnsignedByte2());
	}

	public BigEndianHexCharDecoder(ByteSource source) {
		super(source);
	}

}
