/*
 * Stores elements in a circular array where the live elements fill size slots from head, wrapping
 * past the array end, and tail is the slot after the last one. physicalIndex turns a logical
 * position into an array slot and logicalIndex turns it back, so access, search and removal work
 * in logical order even when storage is split into two runs. Every move of head or tail goes
 * through the advance and retreat helpers, which also keep size and modCount current for
 * RingListIterator.
 */
package prirono.collections;

import java.util.NoSuchElementException;

import prirono.Assert;
import prirono.ChannelHandler;
import prirono.io.ByteConstants;

/**
 * List backed by a ring buffer. An array passed to a constructor without
 * copying is wrapped, so all updates of the list are reflected in the array.
 */
public final class RingList implements SortedFilter, ChannelHandler {
    static int modCountOf(final RingList list) {
        return list.modCount;

    }

    static int sizeOf(final RingList list) {
        return list.size;

    }

    /**
     * First live slot; reset to 0 whenever the list becomes empty.
     */
    private int head;

    /**
     * Slot after the last live element; it equals head both when the array is full and when the
     * list is empty.
     */
    private int tail;

    private int modCount = 0;

    protected Object[] elements;

    private int size;

    @Override
    public boolean accepts(final Object object) {
        ensureCapacity(1);
        elements[tail] = object;
        advanceTail(1);
        return true;

    }

    @Override
    public boolean acceptsItem(final RunnableIterable collection) {
        Assert.requireNotNull(collection);
        return addAllArray(collection.toArray());

    }

    public boolean addAllArray(final Object[] newElements) {
        boolean result = false;
        if ((newElements != null) && (newElements.length != 0)) {
            ensureCapacity(newElements.length);
            // The array is copied in two runs, first up to the array end and then the rest from
            // slot 0. Length 8, tail 6 and four new elements fill slots 6, 7, 0 and 1, and tail
            // moves to 2.
            final int capacityAfterIndex = Math.min(newElements.length, elements.length - tail);
            System.arraycopy(newElements, 0, elements, tail, capacityAfterIndex);
            if (newElements.length > capacityAfterIndex) {
                System.arraycopy(newElements, capacityAfterIndex, elements, 0, newElements.length - capacityAfterIndex);
            }
            advanceTail(newElements.length);
            result = true;
        }
        return result;

    }

    public boolean appendAll(final IndexedCollection collection) {
        boolean result = true;
        int index = 0;
        if ((collection == null) || collection.isEmpty()) {
            result = false;
        }
        else {
            ensureCapacity(collection.size());
            final int total = collection.size();
            while (index < total) {
                elements[tail] = collection.getAt(index);
                advanceTail(1);
                index++;
            }
        }
        return result;
    }

    public void clear() {
        if (size == 0) {
            return;
        }

        // Only live slots are nulled, so the dropped elements can be collected. Length 8, head 6
        // and size 4 give max 10, so slots 0 and 1 below tail are cleared, then slots 6 and 7.
        final int max = head + size;
        final int splitEnd = Math.min(elements.length, max);
        if (elements.length < max) {
            for (int i = 0; i < tail; i++) {
                elements[i] = null;
            }
        }
        for (int i = head; i < splitEnd; i++) {
            elements[i] = null;
        }
        tail = 0;
        head = 0;
        size = 0;
        modCount++;

    }

    @Override
    public boolean containsKey(final Object object) {
        return indexOf(object) >= 0;

    }

    @Override
    public boolean equals(final Object object) {
        boolean result = false;
        if (object instanceof RingList) {

            final RingList otherList = (RingList) object;
            // Lists are equal when they hold equal elements in the same logical order, whatever
            // their capacity or head position.
            if (size == otherList.size()) {
                for (int x = 0; x < size; x++) {
                    final Object n1 = getAt(x);
                    final Object n2 = otherList.getAt(x);
                    if (!(n1 == null ? (n2 == null) : n1.equals(n2))) {
                        return result;
                    }
                }
                return true;
            }
        }
        return result;

    }

    /**
     * Returns the element at head, the same one peekFirst returns.
     */
    @Override
    public Object first() {
        if (size == 0) {
            throw new NoSuchElementException();
        }
        final Object object = elements[head];
        return object;
    }

    @Override
    public Object getAt(final int index) {
        if ((index < 0) || (index >= size)) {
            throw new IndexOutOfBoundsException(index + " of " + size + " (" + head + ")");
        }
        final Object object = elements[physicalIndex(index)];
        return object;

    }

    /**
     * No bounds check is made, so callers must pass an index below size.
     */
    protected Object getRaw(final int index) {
        final int l = physicalIndex(index);
        final Object object = elements[l];
        return object;
    }

    @Override
    public KeyIterator iterator() {
        return getIndex();
    }

    @Override
    public int fillArray(final Object[] dest) {
        return copyTo(dest, 0);
    }

    @Override
    public Cursor getIndex() {
        return isEmpty() ? Cursorable.EMPTY : new RingListIterator(this, 0);
    }

    public int indexOf(final Object object) {
        return indexOfFrom(0, object);

    }

    public int indexOfFrom(final int startFrom, final Object object) {
        if ((size == 0) || (startFrom >= size)) {
            return -1;
        }

        int index = physicalIndex(startFrom);
        int result = -1;
        // The first scan runs to tail when no wrap lies ahead and to the array end otherwise, and
        // only in the wrapped case does a second scan cover slot 0 up to tail. Length 8, head 6,
        // tail 2 and startFrom 1 start at slot 7, then scan slots 0 and 1; a match in slot 0
        // returns logical index 2.
        final int upper = (index < tail) ? tail : elements.length;
        if (object == null) {
            for (int i = index; i < upper; i++) {
                if (elements[i] == null) {
                    return logicalIndex(i);
                }
            }
            if (index >= tail) {
                for (int i = 0; i < tail; i++) {
                    if (elements[i] == null) {
                        return logicalIndex(i);
                    }
                }
            }
        }
        else {
            for (int i = index; i < upper; i++) {
                // Non-null objects are compared with the argument's own equals.
                if (object.equals(elements[i])) {
                    return logicalIndex(i);
                }
            }
            if (index >= tail) {
                for (int i = 0; i < tail; i++) {
                    if (object.equals(elements[i])) {
                        return logicalIndex(i);
                    }
                }
            }
        }
        return result;

    }

    @Override
    public boolean isEmpty() {

        return size == 0;

    }

    @Override
    public int size() {

        return size;
    }

    /**
     * Drains other into this list, so other ends up empty. Only the elements there at the start
     * are moved, so passing this list itself leaves it as it was.
     */
    public void addAllFrom(final RingList other) {
        ensureCapacity(other.size());
        for (int left = other.size(); left > 0; left--) {
            add(other.pollFirst());
        }

    }

    public Object removeLast() {
        if (size == 0) {
            throw new NoSuchElementException();
        }

        // retreatTail returns the vacated slot from before any reset to 0, so the right slot is
        // read even when the list becomes empty.
        final int last = retreatTail(1);
        final Object result = elements[last];
        elements[last] = null;
        return result;
    }

    public Object removeAt(final int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException(index + " of " + size);
        }
        Object result = null;
        if (index == size) {
            result = removeLast();
        }
        else if (index == 0) {
            result = pollFirst();
        }
        else {
            final int physicalIndex = physicalIndex(index);
            result = elements[physicalIndex];
            elements[physicalIndex] = null;

            // The gap is closed from the shorter side: front elements move one slot right and head
            // advances, or back elements move one slot left and tail retreats.
            if (index < size / 2) {
                // shift all the stuff from head to the element, one index
                if (head < physicalIndex) {
                    System.arraycopy(elements, head, elements, head + 1, index);
                }
                else { // the array contains wrapped data
                    System.arraycopy(elements, 0, elements, 1, physicalIndex);
                    // The removed slot lies in the wrapped run, so slots 0 up to it shift right,
                    // the last array slot moves into slot 0, and head up to the array end shifts
                    // right. Length 8, head 6, size 6, removing index 2 at slot 0 copies slot 7
                    // into 0 and slot 6 into 7, then head becomes 7.
                    elements[0] = elements[elements.length - 1];
                    if (head != elements.length - 1) {
                        System.arraycopy(elements, head, elements, head + 1, elements.length - head - 1);
                    }
                }
                elements[head] = null;
                advanceHead(1);
            }
            else // shift all the stuff from the element to the tail back one
            // index
            {
                // capacity counts the removed element and all after it; when tail minus that count
                // is not negative, those elements form one run ending before tail.
                final int capacity = size - index;
                if ((tail - capacity) >= 0) {
                    System.arraycopy(elements, (tail - capacity + 1), elements, (tail - capacity), capacity - 1);
                }
                else { // the array contains wrapped data
                    // Reached only when the removed slot lies between head and the array end:
                    // later slots up to the end shift down, slot 0 moves into the last slot, and
                    // slots 1 up to tail shift down. Length 8, head 4, size 6, tail 2, removing
                    // index 3 at slot 7 copies slot 0 to 7 and slot 1 to 0, then tail becomes 1.
                    System.arraycopy(elements, physicalIndex + 1, elements, physicalIndex,
                            elements.length - physicalIndex - 1);
                    if (tail != 0) {
                        elements[elements.length - 1] = elements[0];
                        System.arraycopy(elements, 1, elements, 0, tail - 1);
                    }
                }
                final int x = retreatTail(1);
                elements[x] = null;
            }
        }

        return result;

    }

    public boolean removeObject(final Object object) {
        boolean result = false;
        final int loc = indexOfFrom(0, object);
        if (loc >= 0) {
            removeAt(loc);
            result = true;
        }
        return result;

    }

    public Object pollFirst() {
        if (size == 0) {
            throw new NoSuchElementException();
        }
        final Object object = elements[head];
        elements[head] = null;
        advanceHead(1);

        return object;
    }

    @Override
    public Object peekFirst() {
        if (size == 0) {
            throw new NoSuchElementException();
        }
        final Object object = elements[head];
        return object;
    }

    private void ensureCapacity(final int i) {
        if (size + i > elements.length) {

            // Grows to one and a half times the length, or to size plus twice the request when
            // that is larger; the second term decides for a zero-length array, where adding one
            // element gives length 2.
            grow(Math.max(elements.length * 3 / 2, size + (i * 2)));
        }
    }

    /**
     * Constructs a new empty list with the default capacity.
     */
    public RingList() {
        this(30);
    }

    /**
     * Constructs a new empty list with an explicit capacity.
     * 
     * @param allocationSize
     *            the capacity of the list. Must be a value greater or equal
     *            to 0.
     */
    public RingList(final int allocationSize) {
        this(allocationSize, false);
    }

    public RingList(final int allocationSize, final boolean assertIfCapacityChanged) {
        if (allocationSize < 0) {
            Assert.check(false, "Arraylist must be initialized with at least 0 elements. Was " + allocationSize);
        }
        if (allocationSize == 0) {
            // Every insertion calls ensureCapacity first, which grows a zero-length array before
            // any write, so the shared empty array is never written.
            elements = ByteConstants.EMPTY_ARRAY;
        }
        else if (assertIfCapacityChanged) {
            elements = new Object[allocationSize];
        }
        else {
            elements = new Object[allocationSize];
        }
        tail = 0;
        head = 0;
        size = 0;
    }

    /**
     * Constructs a new list holding all elements of the array.
     * 
     * @param array_
     *            the elements to put in the list.
     * @param copyElements
     *            true if a new array will be created based upon the provided
     *            array of elements.
     */
    public RingList(final Object[] array_, final boolean copyElements) {
        this(array_, 0, array_.length, copyElements);

    }

    /**
     * Constructs a new list holding size_ elements of the array, starting at
     * offset.
     * 
     * @param elements_
     *            the source array.
     * @param offset
     *            the index of the first element in the array.
     * @param size_
     *            the number of elements. Must be a value greater or equal to 0.
     * @param copy
     *            true if the elements are copied into a new array.
     */
    public RingList(final Object[] elements_, final int offset, final int size_, final boolean copy) {
        if (elements_ == null) {
            Assert.check(false, "Arraylist created with nullpointer.");
        }
        if (offset < 0) {
            Assert.check(false, "Arraylist must be with a positiv offset.");
        }
        if (size_ < 0) {
            Assert.check(false, "Arraylist cannot be initialized with a negative size of elements");
        }
        // Copying gives an array of exactly size_ slots with head at 0; otherwise the caller's
        // array is used in place, with the live range starting at offset.
        if (copy) {
            elements = new Object[size_];
            System.arraycopy(elements_, offset, elements, 0, size_);
            head = 0;
        }
        else {
            elements = elements_;
            head = offset;
        }
        // advanceTail sets tail and size together with one wrap past the array end; offset 3 and
        // size 7 in a 10-slot array give tail 0.
        tail = head;
        advanceTail(size_);

    }

    public RingList(final RunnableIterable c) {

        // The array is sized exactly to the collection, so tail wraps to 0 and the next insertion
        // grows the array.
        elements = new Object[c.size()];
        c.fillArray(elements);

        advanceTail(c.size());

    }

    @Override
    public void add(final Object object) {
        accepts(object);

    }

    public void addFirst(final Object object) {
        ensureCapacity(1);
        retreatHead(1);
        elements[head] = object;
    }

    @Override
    public Object[] toArray() {
        final Object[] result = new Object[size];
        copyTo(result, 0);
        return result;

    }

    public int copyTo(final Object[] target, final int targetindex) {
        if (target == null) {
            Assert.check(false, "toArray called with nullpointer");
        }
        int offset = 0;

        // Copies the run from head to the array end, then any wrapped remainder from slot 0;
        // target needs size slots from targetindex.
        final int capacityAfterIndex = Math.min(size, elements.length - head);
        System.arraycopy(elements, head, target, targetindex, capacityAfterIndex);
        if (capacityAfterIndex != size) {

            offset = size - capacityAfterIndex;
            System.arraycopy(elements, 0, target, targetindex + capacityAfterIndex, offset);

        }
        return size;

    }

    private void advanceTail(final int value) {
        modCount++;
        tail += value;
        // Only one wrap is applied and capacity is not checked here, so callers ensure room first.
        if (tail >= elements.length) {
            tail -= elements.length;

        }
        size += value;
    }

    private void advanceHead(final int value) {
        modCount++;
        head += value;
        if (head >= elements.length) {
            head -= elements.length;

        }
        size -= value;
        // Resetting an emptied list to slot 0 lets the next insertions fill the array from its
        // start.
        if (size == 0) {
            head = 0;
            tail = 0;
        }

    }

    private void retreatHead(final int value) {
        modCount++;
        head -= value;
        if (head < 0) {
            head += elements.length;

        }
        size += value;
    }

    private int retreatTail(final int value) {
        modCount++;
        tail -= value;
        if (tail < 0) {
            tail += elements.length;

        }
        size -= value;
        // The slot is captured before the empty-list reset because callers read or null it.
        final int t = tail;
        if (size == 0) {
            head = 0;
            tail = 0;
        }
        return t;

    }

    private void grow(final int newSize) {

        final Object[] newArray = new Object[newSize];
        final int indexAfterHead = Math.min(size, elements.length - head);

        // Live elements are copied in logical order to the start of the new array, so afterwards
        // the list is unwrapped with head 0 and tail equal to size.
        System.arraycopy(elements, head, newArray, 0, indexAfterHead);
        if (indexAfterHead != size) {

            System.arraycopy(elements, 0, newArray, indexAfterHead, size - indexAfterHead);
        }

        head = 0;
        tail = size;

        elements = newArray;

    }

    private int logicalIndex(final int index) {
        int l = index;
        l -= head;
        // Slots below head belong to the wrapped run, so the array length is added back: with
        // length 8 and head 6, slot 1 gives logical 3.
        if (l < 0) {
            l += elements.length;
        }
        return l;

    }

    private int physicalIndex(final int index) {
        final int l = index + head;

        return l >= elements.length ? (l - elements.length) : l;

    }

}
