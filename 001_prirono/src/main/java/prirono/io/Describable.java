/*
 * A single method, appendDescription, supplies the text form for both appending and toString.
 */
package prirono.io;

/** An object whose text form is its description. */
public abstract class Describable implements TextAppendable {
    public abstract AbstractTextAppender appendDescription(AbstractTextAppender out);

    @Override
    public AbstractTextAppender appendTo(AbstractTextAppender out) {
        return appendDescription(out);
    }

    @Override
    public String toString() {
        // Each call builds a new CharBuilder and returns its text.
        return appendDescription(new CharBuilder()).toString();
    }
}
