/*
 * Writes one fixed text line to an appender, ended by the line separator of the running platform.
 */
package prirono;

import prirono.io.AbstractTextAppender;

public final class MapFileHeader {
    public static void writeHeader(AbstractTextAppender output) {
        output.appendString("(Deobfuscation file: android-sdk-140708B@v322.map)");
        output.appendString(System.getProperty("line.separator"));
    }
}
