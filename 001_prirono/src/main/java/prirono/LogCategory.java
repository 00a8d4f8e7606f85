package prirono;

/**
 * An immutable set of numbered log tags (such as the app, the device and the component) that the
 * log entries of a thread carry.
 */
public final class LogCategory {
    public static final LogCategory EMPTY = new LogCategory(new String[0]);
    private static final ThreadLocal<LogCategory> CURRENT = new ThreadLocal<LogCategory>();

    private final String[] tags;

    private LogCategory(String[] tags) {
        this.tags = tags;
    }

    public LogCategory withTag(int index, String tag) {
        // Grows to fit the index; gaps stay null. Example: 1 tag and index 2 give an array of 3.
        String[] copy = new String[Math.max(tags.length, index + 1)];
        System.arraycopy(tags, 0, copy, 0, tags.length);
        copy[index] = tag;
        return new LogCategory(copy);
    }

    /** Makes this the category of the calling thread's log entries. */
    public void registerComponent(String kind) {
        // Tag 0 is replaced on a copy; this instance itself never changes.
        CURRENT.set(withTag(0, kind));
    }

    static LogCategory current() {
        LogCategory c = CURRENT.get();
        // A thread that never registered logs with the empty category.
        return c == null ? EMPTY : c;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String tag : tags) {
            if (tag != null) {
                // Null tags are skipped and the rest joined by "/", e.g. {"a", null, "c"} gives
                // "a/c".
                sb.append(sb.length() == 0 ? "" : "/").append(tag);
            }
        }
        return sb.toString();
    }
}
