/*
 * Formats log records in detail. It handles message records of zero value 6 and description
 * records, writing each into the builder. Descriptions are then passed through the sink and get a
 * header on every line.
 */
package prirono;

import prirono.io.CharBuilder;

public final class DetailedLogFormatter extends LogFormatter implements PacketWriter {
    @Override
    public final void formatMessage(CharTransform sink, CharBuilder builder, ZeroCodes message) {
        // Only zero value 6 produces text; any other value leaves the builder untouched.
        switch (message.getZeroValue()) {
            case 6:
                String levelString = LogFormatter.levelName(message.getLevel());
                builder.appendString("Sender Msg: ")
                        .appendString(levelString)
                        .appendString("Busy loop detected. Turns off logs");
                return;
        }
    }

    @Override
    public final void formatDescription(CharTransform sink, CharBuilder builder, LogEntry message, long extra) {
        if (message.value == null) {
            builder.appendString("Desc: ").appendString(message.extra).appendString("\nnull logged");
        } else if ((message.value instanceof Throwable)) {
            builder.appendString("Desc: ").appendString(message.extra).appendChar('\n');
            OctoClock.print(builder, (Throwable) message.value);
        } else {
            // The extra label is written only when it has non-blank text; for example, an extra of
            // "  " is skipped.
            if ((message.extra != null) && (message.extra.trim().length() != 0))
                builder.appendString(message.extra).appendString(":\n");
            formatObject(builder, message.value, true);
            if (message.cause != null) {
                builder.appendString("\nAutoStackTrace: (Level: ").appendString(LogFormatter.levelName(message.getLevel())).appendString(")\n");
                OctoClock.print(builder, message.cause);
            }
        }
        // Runs after the body is complete, so the transform and the per-line header cover the
        // whole description.
        sink.transform(builder);
        LogFormatter.appendHeader(sink, builder, message.label, message.category, message.getLevel());
    }
}
