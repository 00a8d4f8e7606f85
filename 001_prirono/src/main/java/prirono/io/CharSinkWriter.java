/*
 * Adapts an AbstractTextAppender to a java.io.Writer by passing each write straight to the sink.
 * Close and flush do nothing, since the writer keeps no buffer of its own.
 */
package prirono.io;

import java.io.Writer;

public final class CharSinkWriter extends Writer {

	private final AbstractTextAppender sink;

	public CharSinkWriter(final AbstractTextAppender sink) {
		this.sink = sink;
	}

	@Override
	public void close() {}

	@Override
	public void flush() {}

	@Override
	public void write(final char[] array, final int offset, final int length) {
		this.sink.appendChars(array, offset, length);
	}

	@Override
	public void write(final int c) {
		// Only the low 16 bits of c are kept, as Writer.write(int) specifies.
		this.sink.appendChar((char) c);
	}

	@Override
	public void write(final String string, final int offset, final int length) {
		this.sink.appendSubstring(string, offset, length);
	}

}
