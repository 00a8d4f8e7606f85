package prirono.io;

/**
 * A two-slot queue entry holding a value at its head and a key at its tail. Slots pack toward the
 * tail: while the head slot is empty an offer at the head fills the tail, so a cleared entry refilled
 * with offerHead(key) and replaceHead(value) again holds the value at its head and the key at its tail.
 */
public final class ObjectQueueEntry implements ObjectQueue {
    private Object head, tail;

    public ObjectQueueEntry(Object value, Object key) {
        this.head = value;
        this.tail = key;
    }

    @Override
    public Object peekHead() {
        return head;
    }

    @Override
    public Object peekTail() {
        return tail;
    }

    @Override
    public int size() {
        // Counts only non-null slots, so null arguments to the constructor give size 0 or 1.
        return (head != null ? 1 : 0) + (tail != null ? 1 : 0);
    }

    @Override
    public void setCapacity(int newsize) {
        // The capacity is fixed at two.
    }

    @Override
    public boolean contains(Object object) {
        // equals is called on the argument; null is never contained.
        return object != null && (object.equals(head) || object.equals(tail));
    }

    @Override
    public Object replaceHead(Object object) {
        Object old = head;
        head = object;
        return old;
    }

    @Override
    public void offerHead(Object object) {
        // With a head, the old head moves to the tail and the old tail is dropped: (v, k) plus x
        // gives (x, v).
        if (head != null) {
            tail = head;
            head = object;
        } else {
            // With no head, only the tail is set and the head stays empty.
            tail = object;
        }
    }

    @Override
    public void offer(Object object) {
        // (null, k) plus x gives (k, x); with both slots set, the old tail is dropped.
        if (head == null) head = tail;
        tail = object;
    }
}
