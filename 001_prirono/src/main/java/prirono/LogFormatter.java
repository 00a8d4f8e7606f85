package prirono;

import prirono.io.AbstractTextAppender;
import prirono.io.CharBuilder;
import prirono.io.TextAppendable;

public class LogFormatter implements PacketWriter {
    /**
     * Appends value, optionally trimmed. A null value prints "(null)". A throwable raised while
     * formatting is caught and written into the text so that logging never throws.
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
                    // Records the start offset so trimming affects only the text this value
                    // appended.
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
                builder.appendString("\n\n******\nWe got a throwable while logging an object:\n");
                // On out-of-memory only a marker is written, because building a stack trace would
                // allocate more.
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
        LogFormatter2.appendHeader(sink, builder, "nullFormater", "", reason.getLevel());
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
}
