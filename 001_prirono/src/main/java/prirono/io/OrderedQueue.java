package prirono.io;

import java.util.ArrayList;

import prirono.collections.Ordering;

/**
 * Queue entries kept sorted by their head (for example a due time), entries with equal heads in the
 * order they were added.
 */
public final class OrderedQueue {
    private final Ordering ordering;
    private final ArrayList<ObjectQueue> entries = new ArrayList<>();

    public OrderedQueue(Ordering ordering) {
        this.ordering = ordering;
    }

    public void add(ObjectQueue entry) {
        // Binary search keeps add to O(log n) comparisons, though the insert still shifts later
        // entries.
        int lo = 0, hi = entries.size();
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            // Ties move right, so a new entry goes behind every entry with an equal head.
            if (ordering.compare(entries.get(mid).peekHead(), entry.peekHead()) <= 0) lo = mid + 1;
            else hi = mid;
        }
        // e.g. with heads 1, 2, 2, 3 a new 2 is inserted at index 3.
        entries.add(lo, entry);
    }

    /** Moves the entry to its place after its head changed. */
    public void update(ObjectQueue entry) {
        // Needed after a head changes, since the binary search in add assumes the list stays
        // sorted.
        remove(entry);
        add(entry);
    }

    public boolean remove(ObjectQueue entry) {
        for (int i = 0; i < entries.size(); i++) {
            // Matches by identity, not equals; only the first occurrence is removed.
            if (entries.get(i) == entry) {
                entries.remove(i);
                return true;
            }
        }
        return false;
    }

    public ObjectQueue peekFirst() {
        return entries.isEmpty() ? null : entries.get(0);
    }

    public ObjectQueue peekTail() {
        return entries.isEmpty() ? null : entries.get(entries.size() - 1);
    }

    public ObjectQueue removeFirst() {
        // Throws IndexOutOfBoundsException when empty, unlike peekFirst, which returns null.
        return entries.remove(0);
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }
}
