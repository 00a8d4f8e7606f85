/*
 * Steps through a NodeList by following node links while keeping the logical index alongside, and
 * can unlink the current node. Each call compares the list's modification count with the one
 * recorded here and reports a mismatch through Assert.checkSoft. Its own removals refresh the
 * recorded count.
 */
package prirono.collections;

import java.util.NoSuchElementException;

import prirono.Assert;

public final class NodeListIterator implements Cursor {
    final NodeList list;

    private boolean fresh;

    private Object lastValue;

    private int expectedModCount;

    private int index;

    private Node node;

    public NodeListIterator(final NodeList list_, final int index_) {
        super();
        list = list_;
        fresh = true;
        lastValue = null;
        expectedModCount = NodeList.modCountOf(list_);
        if (NodeList.sizeOf(list_) == 0) {
            index = 0;
            node = null;
        }
        else {
            if (index_ >= 0) {
                index = index_;
                node = NodeList.nodeAt(list_, index);
            }
            else {
                // A negative start counts from the end: size 5 with -1 gives index 5, past the
                // last element, and -2 gives index 4, the last one.
                index = NodeList.sizeOf(list_) + index_ + 1;
                if (index == NodeList.sizeOf(list_)) {
                    // No node sits at index size, so head is used to keep node non-null.
                    node = NodeList.nodeAt(list_, 0);
                }
                else {
                    node = NodeList.nodeAt(list_, index);
                }
            }
        }
    }

    private void checkModCount() {
        if (expectedModCount != NodeList.modCountOf(list)) {

            Assert.checkSoft(false, "Concurrent error in LinkedList, got " +
                    NodeList.modCountOf(list) + " expected " + expectedModCount + " after " + index);

        }
    }

    @Override
    public boolean hasNext() {

        checkModCount();

        if (fresh) {
            return index >= NodeList.sizeOf(list) ? false : true;
        }
        return index + 1 >= NodeList.sizeOf(list) ? false : true;

    }

    @Override
    public Object nextKey() {
        checkModCount();
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        Object result = null;
        if (fresh) {
            fresh = false;
            lastValue = null;

            // The first call returns the node the iterator was positioned on without moving.
            result = node.value;

        }
        else {
            index++;
            node = node.next;
            result = node.value;
        }
        return result;

    }

    @Override
    public Object takeCurrent() {
        if (fresh) {
            return lastValue;
        }
        fresh = true;
        lastValue = node.value;
        final Node removeNode = node;
        // Moving to the following node before unlinking keeps a live reference, and the fresh flag
        // then makes the next nextKey return that node at the same index.
        node = node.next;

        NodeList.unlink(list, removeNode);
        expectedModCount = NodeList.modCountOf(list);
        return lastValue;

    }

    @Override
    public int total() {
        return NodeList.sizeOf(list);
    }

}
