/*
 * Header sink that stores each name/value pair in the given map. It throws CodecException when a
 * name repeats, so the first value stays.
 */
package prirono;

import prirono.collections.ObjectHashMap;

/**
 * Collects options by name, rejecting duplicates.
 */
public class OptionsMap implements HeaderSink {
	private final ObjectHashMap options;

	OptionsMap(ObjectHashMap options) {
		this.options = options;
	}

	@Override
	public void addHeader(String name, String value) throws prirono.io.CodecException {
		if(options.containsKey(name)) throw new prirono.io.CodecException("Double '"+name+"' option");
		options.put(name, value);
	}
}
