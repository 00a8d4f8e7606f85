package prirono;

/**
 * Holds one immutable string.
 */
public final class StringHolder {
    final String text;

    StringHolder(String s) {
        this.text = s;
    }
}
