package prirono.io;

import prirono.xml.XmlAttributed;

public class CodecException extends Exception {

	private final String message;

	private String prefix; // the name of the file/stream/connection/source/command/etc during which an error occurred
	private Throwable cause = null;

	public CodecException(final NamedSource input, final String message) {
		this(input == null ? null : input.getName(), message);
	}

	public CodecException(final String prefix, final String message) {
		super(message);
		this.prefix = prefix;
		this.message = message;
	}

	public CodecException(final String message) {
		super(message);
		this.message = message;
	}

	/** Usually there's an associated file/stream etc. that is included in the error message as a prefix. */
	private String formatPrefix() {
		// Prefixes over 100 characters end the line, so the message starts on a line of its own.
		return this.prefix == null ? "" : this.prefix.length() <= 100 ? this.prefix + ": " : this.prefix + ":\n";
	}

	@Override
	public final Throwable getCause() {
		return this.cause;
	}

	@Override
	public final String getMessage() {
		return this.formatPrefix() + this.message;
	}

	public CodecException(final XmlAttributed input, final String attribName, final String message) {
		this(input.asNamed(attribName), message);
	}

	/** Only sets the prefix if not already set. */
	public final CodecException withPrefixIfUnset(final NamedSource input) {
		// Keeps the innermost source name when the exception passes up through nested readers.
		if (this.prefix == null && input != null) this.prefix = input.getName();
		return this;
	}

	/** Replaces the prefix with the name of the given source, if any. */
	public final CodecException withPrefix(final NamedSource input) {
		if (input != null) this.prefix = input.getName();
		return this;
	}

	@Override
	public final Throwable initCause(Throwable cause) {
		// The cause is kept here and not passed to the superclass, so getCause and toString see
		// only this field.
		this.cause = cause;
		return this;
	}

	@Override
	public final String toString() {
		// With a cause set, the cause's text replaces this exception's own message.
		return this.formatPrefix() + (this.cause != null ? this.cause.toString() : this.message);
	}
}
