package prirono.io;

/** An object that appends its text form to an appender. */
public interface TextAppendable {
    /**
     * Writes this object's text form into out and returns an appender.
     */
    AbstractTextAppender appendTo(AbstractTextAppender out);
}
