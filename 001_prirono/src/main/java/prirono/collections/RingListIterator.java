/*
 * Walks a RingList by logical index and can remove the current element through removeAt. The fresh
 * flag means index already names the next element to return, both at the start and after a
 * removal. Each call compares modification counts and reports a difference through
 * Assert.checkSoft.
 */
package prirono.collections;

import java.util.NoSuchElementException;

import prirono.Assert;

public final class RingListIterator implements Cursor {
    private int expectedModCount;

    private int index;

    final RingList list;

    private Object current;

    private boolean fresh;

    public RingListIterator(final RingList list_, final int index_) {
        list = list_;
        fresh = true;
        current = null;
        index = index_;
        expectedModCount = RingList.modCountOf(list_);
    }

    private void checkModCount() {
        if (expectedModCount != RingList.modCountOf(list)) {
            Assert.checkSoft(false, "Concurrent error. Version is " +
                    (RingList.modCountOf(list) + " expected ")
                    + expectedModCount + ". Size=" + RingList.sizeOf(list) + ". Index=" + index);
        }
    }

    @Override
    public boolean hasNext() {
        checkModCount();
        if (fresh) {
            return index >= RingList.sizeOf(list) ? false : true;
        }
        return index + 1 >= RingList.sizeOf(list) ? false : true;
    }

    @Override
    public Object nextKey() {
        checkModCount();
        Object result = null;
        if (fresh) {
            if (index >= RingList.sizeOf(list)) {
                throw new NoSuchElementException();
            }
            fresh = false;
            current = null;
            // getRaw skips bounds checking, so the size test above is what keeps reads inside the
            // live range.
            result = list.getRaw(index);
        }
        else {
            if (index + 1 >= RingList.sizeOf(list)) {
                throw new NoSuchElementException();
            }
            index++;
            result = list.getRaw(index);
        }
        return result;
    }

    @Override
    public Object takeCurrent() {
        checkModCount();
        if (fresh) {
            return current;
        }
        fresh = true;
        current = list.getRaw(index);
        list.removeAt(index);
        // Resyncing after its own removal keeps the next check from reporting it, and since later
        // elements shifted down one, the next nextKey returns the element now at index.
        expectedModCount = RingList.modCountOf(list);
        return current;
    }

    @Override
    public int total() {
        return RingList.sizeOf(list);
    }

}
