package prirono.io;

import java.io.File;

/**
 * Immutable structure carrying filename/file
 */
public final class NamedFile {

	public final File file;

	public final String name;

	public NamedFile(String name) {
		// A name with no file.
		this(null, name);
	}

	public NamedFile(File f, String name) {
		this.file = f;
		this.name = name;
	}

	protected String describeAt(int pos) {
		// Gives "name:pos", such as "a.txt:12".
		return name + ':' + pos;
	}

}
