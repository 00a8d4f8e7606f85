package prirono;

/**
 * An output of log records.
 */
public interface LogSink {
    void write(ReasonSource record);

    void flush();
}
