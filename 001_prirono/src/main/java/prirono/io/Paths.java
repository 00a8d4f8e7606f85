package prirono.io;

import java.io.File;

/**
 * Commonly used paths.
 */
public final class Paths {
    /**
     * A relative path, so it resolves against the working directory when used.
     */
    public static final File currentDir = new File(".");
}
