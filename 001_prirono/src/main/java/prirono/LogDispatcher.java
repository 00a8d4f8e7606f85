/*
 * Turns each log event into a numbered LogEntry and writes it to a console logger. That logger is
 * rebuilt whenever the configuration or the session changes.
 */
package prirono;

import prirono.xml.XmlElement;
import prirono.xml.XmlNode;

/**
 * The diagnostic sink behind EngineLog: makes a LogEntry of each event and writes it to the console
 * logger while the console output is on.
 */
final class LogDispatcher implements DiagnosticSink {
    private final LogConfig config = LogConfig.defaults();
    private XmlNode settings = new XmlElement("log");
    private LogKeeper clock = AbstractNonLogging.NULL_LOGGER.getTimer(null);
    private LogSink console;
    private long sequence;

    LogDispatcher() {
        rebuild();
    }

    @Override
    public void logEvent(Object subject, String message, int level, String oldTag) {
        LogSink out;
        LogEntry entry;
        // The console is read and the entry numbered under the lock, so sequence numbers are
        // unique and increasing. The write happens outside the lock, so slow output does not block
        // other threads.
        synchronized (this) {
            out = console;
            if (out == null) {
                // With console output off, the event is dropped before any entry is made, and the
                // sequence number is not used.
                return;
            }
            entry = new LogEntry(clock, ++sequence, LogCategory.current().toString(), oldTag, subject,
                    Thread.currentThread().getName(), message, level);
        }
        out.write(entry);
    }

    @Override
    public synchronized void applyConfig(LogConfig change) {
        config.merge(change);
        // Rebuilding after the merge applies a changed console flag at once.
        rebuild();
    }

    @Override
    public synchronized void configure(SessionContext connection) {
        clock = AbstractNonLogging.NULL_LOGGER.getTimer(connection);
        settings = connection.getPacketCodec();
        // The rebuilt console takes the settings of the new session.
        rebuild();
    }

    @Override
    public void flush() {
        LogSink out = console;
        if (out != null) {
            out.flush();
        }
    }

    private void rebuild() {
        // Only an explicit TRUE turns the console on; null or FALSE leaves it null, and logEvent
        // then drops events.
        console = Boolean.TRUE.equals(config.consoleEnabled) ? new ConsoleLogger(new DetailedLogFormatter(), settings) : null;
    }
}
