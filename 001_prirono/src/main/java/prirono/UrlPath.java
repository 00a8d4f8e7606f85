/*
 * Parses a path string into a base path, query parameters and a fragment, and rebuilds it. The
 * query map also serves as the attribute source for XmlAttributed lookups. setParam changes the
 * query, which changes hashCode and equals afterwards.
 */
package prirono;

import prirono.collections.ObjectHashMap;
import prirono.io.CharBuilder;
import prirono.io.CodecException;
import prirono.io.NamedSource;
import prirono.xml.XmlAttributed;

public final class UrlPath implements XmlAttributed {

	private String basePath;
	private String fragment;
	private ObjectHashMap query;

	public UrlPath(final String s) throws CodecException {
		// Defaults are set before parse, which may leave the base path or fragment untouched.
		this.basePath = "/";
		this.fragment = "";
		this.parse(s);
	}

	public UrlPath(final UrlPath u) {
		this.basePath = "/";
		this.fragment = "";
		this.basePath = u.basePath;
		// The copy gets its own ObjectHashMap built from the source's query.
		this.query = new ObjectHashMap(u.query);
		this.fragment = u.fragment;
	}

	protected void parse(final String s) throws CodecException {
		String query = s;
		// The cut is at the first '#'. For example, "/a?x=1#top" gives the fragment "top" and the
		// remainder "/a?x=1".
		final int fragmentPos = query.indexOf('#');
		if (fragmentPos >= 0) {
			this.fragment = query.substring(fragmentPos + 1);
			query = query.substring(0, fragmentPos);
		}
		final int queryPos = query.indexOf('?');
		if (queryPos >= 0) {
			// For "?x=1" the position is 0, so the base path stays "/". For "/a?x=1" the base path
			// becomes "/a".
			if (queryPos > 0) {
				this.basePath = query.substring(0, queryPos);
			}
			this.query = HttpUtil.parseQueryMap(query.substring(queryPos + 1));
		} else {
			// With no '?' the whole remainder is the base path, including an empty one.
			this.basePath = query;
			this.query = new ObjectHashMap(0);
		}
	}

	public String getPathAndQuery() {
		// "?" is added only when the map has entries.
		return this.basePath
				+ ((this.query.size() != 0) ? ("?" + this.getQueryString()) : "");
	}

	public String getFullPath() {
		return this.getPathAndQuery()
				+ ((this.fragment.length() == 0) ? "" : ("#" + this.fragment));
	}

	@Override
	public int hashCode() {
		// The query is hashed through its serialized string, while equals compares the maps
		// directly.
		return this.basePath.hashCode() + this.getQueryString().hashCode()
				+ this.fragment.hashCode();
	}

	public String getQueryString() {
		final CharBuilder b = new CharBuilder();
		HttpUtil.writeQuery(this.query, b);
		return b.toString();
	}

	@Override
	public boolean equals(final Object o) {
		boolean result = false;
		if (o instanceof UrlPath) {
			final UrlPath other = (UrlPath) o;
			// Base path and fragment are compared case-sensitively.
			result = (this.basePath.equals(other.basePath)
					&& this.fragment.equals(other.fragment) && this.query
						.equals(other.query));
		}
		return result;
	}

	public void setParam(final String key, final String value) {
		this.query.put(key, value);
	}

	@Override
	public String getRequiredAttribute(final String key) {
		// Returns null when the key is absent, the same as a plain get.
		return (String) this.query.get(key);
	}

	@Override
	public boolean hasAttribute(final String key) {
		return this.query.containsKey(key);
	}

	@Override
	public String getAttribute(final String key, final String defValue) {
		final String s = (String) this.query.get(key);
		// Falls back to defValue only when the key is absent or maps to null.
		return (s != null) ? s : defValue;
	}

	@Override
	public NamedSource asNamed(final String key) {
		// Named sources are not supported, so null is always returned.
		return null;
	}

	@Override
	public String toString() {
		return this.getFullPath();
	}
}
