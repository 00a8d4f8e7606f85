package prirono.io;

/** Thrown when a read fails, by default at the end of a buffer. */
public final class EndOfBufferException extends CodecException {

	public EndOfBufferException() {
		// A read past the end of the buffer gets this message by default.
		super("End of buffer");
	}

	/**
	 * CharReader.advance treats this type, unlike other CodecExceptions, as the end of input.
	 */
	public EndOfBufferException(String msg) {
		super(msg);
	}

}
