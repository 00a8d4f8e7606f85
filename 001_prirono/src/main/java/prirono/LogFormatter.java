/*
 * Turns loggable records into text. send picks a formatting hook by the record's kind,
 * formatObject writes arbitrary values, and appendHeader prefixes every line of a finished message
 * with a bracketed name and thread column. The hooks here write nothing: subclasses override
 * formatMessage and formatDescription, and the other three are final. levelName maps a level to
 * its label.
 */
package prirono;

import prirono.io.AbstractTextAppender;
import prirono.io.CharBuilder;
import prirono.io.TextAppendable;

public class LogFormatter implements PacketWriter {
    /**
     * null becomes "(null)", and strings and toString results are trimmed when strip is set. A
     * TextAppendable writes straight into the builder, and trimFrom(len) trims only what it
     * appended, leaving the earlier text as it was.
     */
    protected final AbstractTextAppender formatObject(CharBuilder builder, Object value, boolean strip) {
        AbstractTextAppender out = builder;
        if (value == null) {
            out = builder.appendString("(null)");
        } else if (value instanceof String) {
            out = strip ? builder.appendString(((String) value).trim()) : builder.appendString((String) value);
        } else {
            try {
                if (value instanceof TextAppendable) {
                    int len = builder.length();
                    ((TextAppendable) value).appendTo(builder);
                    if (strip) {
                        builder.trimFrom(len);
                    }
                } else {
                    String asString = String.valueOf(value);
                    if (strip) {
                        out = builder.appendString(asString.trim());
                    } else {
                        out = builder.appendString(asString);
                    }
                }
            } catch (Throwable throwable) {
                // Any Throwable while rendering is caught and written into the message between
                // star lines; an OutOfMemoryError writes just OOM instead of a stack trace.
                builder.appendString("\n\n******\nWe got a throwable while logging an object:\n");
                if (throwable instanceof OutOfMemoryError) {
                    builder.appendString("OOM");
                } else {
                    builder.appendString(OctoClock.stackTraceOf(throwable));
                }
                builder.appendString("******\n\n");
            }
        }
        return out;
    }

    @Override
    public final void send(CharTransform sink, CharBuilder builder, ReasonSource reason, long extra) {
        // Kinds 5, 8 and 12 are dropped silently. An unlisted kind writes "Unknown ILoggable
        // class" with the kind number, followed by a header.
        switch (reason.getKind()) {
            case 3:
                formatDescription(sink, builder, (LogEntry) reason, extra);
                return;
            case 4:
                formatTrace(builder, (ZeroValueSource) reason, extra);
                return;
            case 5:
                return;
            case 6:
                formatMessage(sink, builder, (ZeroCodes) reason);
                return;
            case 7:
                formatNotice(builder, (ZeroStatusSource) reason);
                return;
            case 8:
                return;
            case 12:
                return;
            case 9:
                formatMarker(builder, (NullLogEntry) reason);
                return;
        }
        builder.appendString("Unknown ILoggable class ").appendInt(reason.getKind());
        LogFormatter.appendHeader(sink, builder, "nullFormater", "", reason.getLevel());
    }

    public void formatMessage(CharTransform sink, CharBuilder builder, ZeroCodes message) {
    }

    public void formatDescription(CharTransform sink, CharBuilder builder, LogEntry message, long extra) {
    }

    public final void formatMarker(CharBuilder builder, NullLogEntry message) {
    }

    public final void formatNotice(CharBuilder builder, ZeroStatusSource notice) {
    }

    public final void formatTrace(CharBuilder builder, ZeroValueSource trace, long extra) {
    }

    static private final String lineSeparator = System.getProperty("line.separator");
    static private final CharBuilder spaceLine = new CharBuilder(" ");
    static private final CharBuilder separatorLine = new CharBuilder(72);
    static {
        // Each appendBuilder of the builder onto itself doubles its content, leaving four lines of
        // 17 asterisks.
        separatorLine.appendRepeated('*', 17).appendString(lineSeparator);
        separatorLine.appendBuilder(separatorLine);
        separatorLine.appendBuilder(separatorLine);
    }
 
    static public void appendHeader(final CharTransform text, final CharBuilder message, final String name,
            final String thread, final int flags) {
        // Builds the prefix as '[', then the name padded to 10 columns, then the thread padded to
        // column 15, then "]  ". Example, if transform leaves cb unchanged: name "net" gives
        // length 4, and 7 spaces make 11; thread "io" makes 13, 3 spaces make 16, and then the
        // closing bracket follows.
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
        if ((0x10000 & flags) != 0) {
            // Because newlines become spaces before the insertion below, only the single header at
            // the start is added.
            final String lines = message.toString();
            for (int i = lines.indexOf('\n'); i >= 0; i = lines.indexOf('\n', i + 1))
                message.setCharAt(i, ' ');
        }

        // Every line that follows a newline gets the prefix, and then the first line gets it at
        // position 0.
        message.insertAfterEach('\n', cb);
        message.insert(0, cb);

        // Flag 0x800 frames the message with the star block above and below, first adding a
        // newline if the message does not end with one.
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
        // Masking with 0x7f ignores flag bits such as 0x800, so 0x805 still reads ERROR. Unknown
        // levels show the unmasked value, for example UNDEFINED(7).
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
