package prirono.io;

import java.io.UnsupportedEncodingException;

/** Percent-encodes strings, leaving a configurable set of ASCII characters unescaped. */
public final class PercentEncoder {

	/**
	 * The shared default is frozen, so further changes throw; callers customize a copy.
	 */
	public static final PercentEncoder DEFAULT = new PercentEncoder().allowAlphanumeric().allowChars("._-*").spaceAs("+").freeze();

	String spaceSubstitute;
	final char escapeChar;
	private boolean initialized;
	private boolean frozen;

	/** Bit set of the ASCII characters that are left unescaped, 32 characters per int. */
	private final int[] safeBits = new int[4];

	/** Uses '%' as the escape character. */
	public PercentEncoder() {
		this('%');
	}

	public PercentEncoder(final char escapeChar) {
		this.escapeChar = escapeChar;
	}

	public PercentEncoder allowAlphanumeric() {
		return this.allowDigits().allowLetters();
	}

	private static char hexDigit(final int digit) {
		final int n = digit & 0xF;
		return (char) (n + (n < 10 ? '0' : 'A' - 10));
	}

	/** On the first change, marks all ASCII characters as unsafe (0) or safe (1). */
	private void initBits(final int dotByte) {
		if (!this.initialized) {
			if (this.frozen) throw new RuntimeException("Encoder is frozen!");
			// The argument is 0 or 1, so the negation yields all clear bits or all set bits.
			this.safeBits[0] = this.safeBits[1] = this.safeBits[2] = this.safeBits[3] = -dotByte;
			this.initialized = true;
		}
	}

	public PercentEncoder allowChar(final char ch) {
		this.initBits(0);
		if (ch < 128) {
			// Java masks int shift distances to their low five bits, so 1 << ch selects the bit
			// within this word.
			this.safeBits[ch >> 5] |= 1 << ch;
		}
		// a space that is passed through needs no substitute
		if (ch == ' ') {
			this.spaceSubstitute = null;
		}
		return this;
	}

	public PercentEncoder allowChars(final String chars) {
		if (chars.length() == 0) {
			this.initBits(0);
		} else
			for (int i = 0; i < chars.length(); i++) {
				this.allowChar(chars.charAt(i));
			}
		return this;
	}

	@Override
	public Object clone() {
		return this.copy();
	}

	public PercentEncoder copy() {
		final PercentEncoder copy = new PercentEncoder(this.escapeChar);
		copy.spaceSubstitute = this.spaceSubstitute;
		System.arraycopy(this.safeBits, 0, copy.safeBits, 0, 4);
		// A copy counts as already initialized, so it stays editable even when copied from a
		// frozen encoder.
		copy.initialized = true;
		return copy;
	}

	/** Decimal digits are 0-9, 30-39 in ASCII */
	public PercentEncoder allowDigits() {
		this.initBits(0);
		// Bits 16 to 25 of the second word are the codes 48 to 57.
		this.safeBits[1] |= 0x3FF << 16;
		return this;
	}

	/** Encodes the string's bytes in the given charset; Latin-1 strings are encoded directly. */
	private String encodeBytes(final AbstractTextAppender outputStringOrNull, final String decoded, final String FALLBACK_ENCODING) throws UnsupportedEncodingException {
		// The identity test is on the exact literal passed by encode, so that value always goes
		// through getBytes.
		if (FALLBACK_ENCODING != "UTF8" && ("ISO-8859-1".equalsIgnoreCase(FALLBACK_ENCODING) || "8859_1".equals(FALLBACK_ENCODING))) {
			return this.encodeTo(outputStringOrNull, decoded);
		}
		final byte[] data = decoded.getBytes(FALLBACK_ENCODING);
		// The deprecated constructor puts each byte into the low eight bits of one char, so every
		// byte then escapes as one %XX.
		return this.encodeTo(outputStringOrNull, new String(data, 0));
	}

	private String encodeCharset(final AbstractTextAppender outputStringOrNull, String src, final String FALLBACK_ENCODING) throws UnsupportedEncodingException {
		int check = src.length();
		for (int i = src.length(); i-- > 0;) {
			final char c = src.charAt(i);
			if (c < 128) {
				// Subtracts one for each safe character, so check ends up as the number of
				// characters that need escaping.
				check -= (this.safeBits[c >> 5] >> c) & 1; // count characters that need escaping to know whether we have to encode at all
			} else return this.encodeBytes(outputStringOrNull, src, FALLBACK_ENCODING);
		}
		if (check != 0) {
			// A space substitute longer than three characters can exceed the size estimate, so
			// encodeTo's own builder is used.
			if (outputStringOrNull != null || this.spaceSubstitute != null && src.indexOf(' ') >= 0 && this.spaceSubstitute.length() > 3) {
				src = this.encodeTo(outputStringOrNull, src);
			} else {
				// Each escaped character adds two characters, so "a b" with one escape gets
				// capacity 5.
				final CharBuilder sb = new CharBuilder(src.length() + check * 2);
				this.encodeTo(sb, src);
				src = sb.toString();
			}
		} else if (outputStringOrNull != null) {
			outputStringOrNull.appendString(src);
		}
		return src;
	}

	private String encodeTo(final AbstractTextAppender appender, final String src) {
		final AbstractTextAppender sb = appender == null ? new CharBuilder(src.length() * 2) : appender;
		for (int i = 0; i < src.length(); i++) {
			final char c = src.charAt(i);
			if (c < 128 && (this.safeBits[c >> 5] & (1 << c)) != 0) {
				sb.appendChar(c);
			} else if (c == ' ' && this.spaceSubstitute != null) {
				sb.appendString(this.spaceSubstitute);
			} else {
				// Only the low eight bits of a char are printed, so only byte-range chars escape
				// correctly.
				sb.appendChar('%').appendChar(PercentEncoder.hexDigit(c >> 4)).appendChar(PercentEncoder.hexDigit(c));
			}
		}
		return appender == null ? sb.toString() : null;
	}

	public PercentEncoder allowLetters() {
		this.initBits(0);
		// Bits 1 to 26 cover A-Z in the third word and a-z in the fourth.
		this.safeBits[2] |= 0x7FFFFFE;
		this.safeBits[3] |= 0x7FFFFFE;
		return this;
	}

	/** Percent-encodes the UTF-8 bytes of the string, or its characters if UTF-8 is not supported. */
	public AbstractTextAppender encode(final AbstractTextAppender outputStringOrNull, final String src) {
		final AbstractTextAppender out = outputStringOrNull == null ? new CharBuilder(src.length() * 2) : outputStringOrNull;
		try {
			this.encodeCharset(out, src, "UTF8");
		} catch (final UnsupportedEncodingException e) {
			this.encodeTo(out, src);
		}
		// With a null appender the encoded text goes to a new builder, which is returned.
		return out;
	}

	/** Sets what a space is encoded as; the escape sequence for a space itself clears the substitute. */
	public PercentEncoder spaceAs(final String replacement) {
		// Starts with every character safe, so a fresh encoder escapes nothing but the space.
		this.initBits(1);
		this.spaceSubstitute = new StringBuilder(String.valueOf(this.escapeChar)).append("20").toString().equals(replacement) ? null : replacement;
		this.safeBits[1] &= ~1; // the space itself must not pass through unescaped
		return this;
	}

	/** Forbids any further change to the set of safe characters. */
	public PercentEncoder freeze() {
		this.frozen = true;
		// Clearing this makes the next initBits call see the frozen flag and throw.
		this.initialized = false;
		return this;
	}

}
