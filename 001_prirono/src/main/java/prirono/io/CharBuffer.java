/*
 * Pairs a display name with an optional File (null from the one-argument constructor); toString
 * and getName both return the name.
 */
package prirono.io;

import java.io.File;

/**
 * Immutable structure carrying filename/file
 */
public final class CharBuffer implements NamedSource {

	public final File file;

	public final String name;

	public CharBuffer(String name) {
		this(null, name);
	}

	public CharBuffer(File f, String name) {
		this.file = f;
		this.name = name;
	}

	/**
	 * Joins name and position with a colon: name "a" at pos 7 gives "a:7".
	 */
	protected String describeAt(int pos) {
		return name + ':' + pos;
	}

	@Override
	public CharBuffer getBuffer() {
		return this;
	}

	@Override
	public String getName() {
		return name;
	}

	public File getFile() {
		return file;
	}

	@Override
	public String toString() {
		return name;
	}
}
