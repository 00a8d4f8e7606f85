/*
 * Fills two maps from the spec list: each entry's first character is the character and the rest is
 * its interned entity name, so '&amp' pairs '&' with "amp".
 */
package prirono.xml;

import prirono.io.CharsetCodec;
import prirono.collections.ListMap;
import prirono.collections.ObjectMap;

public final class Entities {
	public static final ObjectMap namesToChars, charsToNames;
	static {
		final ListMap names = new ListMap(), chars = new ListMap();
		for (String ref : CharsetCodec.split("<lt,>gt,&amp,'apos,\"quot", ',', false)) {
			Character c = ref.charAt(0);
			String n = ref.substring(1).intern();
			names.put(n, c);
			chars.put(c, n);
		}
		namesToChars = names;
		charsToNames = chars;
	}
}
