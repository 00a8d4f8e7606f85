package prirono;

import prirono.collections.ObjectHashMap;
import prirono.io.CharsetCodec;
import prirono.io.StringUtil;

/**
 * An immutable HTTP header name, compared case-insensitively, with a hash computed
 * at construction. Known names are kept in a shared cache.
 *
 */
public final class HttpHeaderName {

	private static final AbstractFlag cacheLock = AbstractFlag.lockFor("HeaderName cache");
	/**
	 * One name may be stored under its given, lower-case and title-case keys, so later lookups by
	 * those spellings hit.
	 */
	private static final ObjectHashMap cache = new ObjectHashMap(192);

	public static final HttpHeaderName CONTENT_LENGTH = intern("Content-Length");
	public static final HttpHeaderName CONTENT_TYPE = intern("Content-Type");
	public static final HttpHeaderName HOST = intern("Host");
	public static final HttpHeaderName PRAGMA = intern("Pragma");
	public static final HttpHeaderName TRANSFER_ENCODING = intern("Transfer-Encoding");

	private static final HttpHeaderName NULL_NAME = intern("null");

	public final String name;
	private final int hash;

	/**
	 * Interns a new name and returns the internal reference.
	 *
	 * @param name The header name.
	 * @return The cached header name.
	 */
	public static HttpHeaderName intern(String name) {
		synchronized (cacheLock) {
			HttpHeaderName result = (HttpHeaderName) cache.get(name);
			if (result == null) {
				result = new HttpHeaderName(name);

				cache.put(name, result);
				cache.put(StringUtil.toLowerCase(name), result);
				// putIfAbsent keeps an earlier name already cached under the title-case key.
				cache.putIfAbsent(CharsetCodec.capitalize(name), result);
			}

			return result;
		}
	}

	private int computeHash(String s) {
		int result = 113;
		for (int ii = 0; ii < s.length(); ++ii)
			result = result * 7 + Character.toLowerCase(s.charAt(ii));

		// Mixes the length into the high bits.
		result ^= s.length() << 16 | s.length() >> 16;

		return result;
	}

	public boolean sameName(HttpHeaderName that) {
		// The cheap hash comparison rejects most mismatches before the string comparison.
		return that.hash == hash && name.equalsIgnoreCase(that.name);
	}

	/**
	 * Parses the given header name, use this method for unknown names,
	 * and {@linkplain #intern(String)} for known names.
	 *
	 * @param name The header name, possibly <tt>null</tt>.
	 * @return The cached name if known, else a new one.
	 */
	public static HttpHeaderName parse(String name) {
		HttpHeaderName result;
		if (name == null) {
			EngineLog.logInfo("Header name is null", 5, "HTTP");

			result = NULL_NAME;
		} else {
			// The name is trimmed before lookup. Unknown names are not added to the cache, so
			// parse never grows it.
			name = name.trim();

			synchronized (cacheLock) {
				result = (HttpHeaderName) cache.get(name);
			}

			if (result == null)
				result = new HttpHeaderName(name);
		}

		return result;
	}

	@Override
	public int hashCode() {
		return hash;
	}

	private HttpHeaderName(String name) {
		this.name = name;

		hash = computeHash(name);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof HttpHeaderName && sameName((HttpHeaderName) obj);
	}

	@Override
	public String toString() {
		return name;
	}
}
