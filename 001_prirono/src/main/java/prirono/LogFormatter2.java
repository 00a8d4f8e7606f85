package prirono;

import prirono.io.CharBuilder;

public final class LogFormatter2 {
    static private final String lineSeparator = System.getProperty("line.separator");
    static private final CharBuilder spaceLine = new CharBuilder(" ");
    /**
     * 17 '*' plus a line separator, doubled twice: with a one-char separator that is 18, 36, then
     * 72 chars, four lines in all.
     */
    static private final CharBuilder separatorLine = new CharBuilder(72);
    static {
        separatorLine.appendRepeated('*', 17).appendString(lineSeparator);
        separatorLine.appendBuilder(separatorLine);
        separatorLine.appendBuilder(separatorLine);
    }
 
    /**
     * Builds "[name", padded so name and text take 10 chars after '[', then thread padded to 15 in
     * total. For example, 4 chars are followed by 6 spaces.
     */
    static public void appendHeader(final CharTransform text, final CharBuilder message, final String name,
            final String thread, final int flags) {
        CharBuilder cb = new CharBuilder(29);
        cb.appendCharRaw('[');
        if (name != null)
            cb.appendString(name);
        text.transform(cb);
        cb.appendRepeated(' ', Math.max(0, 10 - (cb.length() - 1)));
        if (thread != null)
            cb.appendString(thread);
        text.transform(cb);
        cb.appendRepeated(' ', Math.max(0, 15 - (cb.length() - 1))).appendString("]  ");

        // flag 0x10000 puts the whole message on one line
        if ((0x10000 & flags) != 0)
            message.insertAfterEach('\n', spaceLine);

        // Newlines become the header, and the header is also put at the front. Under 0x10000 the
        // newlines were already turned into spaces, so only the front copy applies.
        message.insertAfterEach('\n', cb);
        message.insert(0, cb);

        // Flag 0x800 frames the message with separator blocks. A trailing newline is added first
        // so the closing block starts on its own line.
        if ((flags & 0x800) != 0) {
        		message.insert(0, separatorLine);
              if (message.lastChar() != '\n')
                  message.appendCharRaw('\n');
              message.appendBuilder(separatorLine);
              message.truncate(lineSeparator.length());
          }

    }

    static public String levelName(final int level) {
        String name;
        // Only the low 7 bits select the name, so 133 (0x85) gives "ERROR". The default case shows
        // the full value.
        switch (level & 0x7f) {
        case 5:
            name = "ERROR";
            break;
        case 10:
            name = "WARNING";
            break;
        case 12:
            name = "PROBLEM";
            break;
        case 15:
            name = "INFO";
            break;
        case 20:
            name = "DEBUG";
            break;
        case 100:
            name = "UNIMPORTANT";
            break;
        default:
            name = "UNDEFINED(" + level + ')';
            break;
        }
        return name;
    }
}
