package prirono.io;

/** Thrown when a read fails, by default at the end of a buffer. */
public final class ReadException extends CodecException {

	public ReadException() {
		// A read past the end of the buffer gets this message by default.
		super("End of buffer");
	}

	public ReadException(String msg) {
		super(msg);
	}

}
