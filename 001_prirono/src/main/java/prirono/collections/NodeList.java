/*
 * Keeps elements in a circular doubly linked ring whose head is index 0 and whose head.previous is
 * the last element, so both ends are reached in one step. Insertions reuse a node from a pool of
 * unlinked nodes when one is available, and removals return nodes to that pool up to a bound that
 * depends on size. Each link or unlink raises modCount, which NodeListIterator reads through the
 * static accessors to detect changes made around it.
 */
package prirono.collections;

import java.util.NoSuchElementException;

import prirono.io.CharBuilder;

/**
 * Circular doubly linked list that keeps a small pool of unused nodes.
 */
public final class NodeList implements SortedFilter {
    private Node head = null;

    private int size = 0;
    private Node pool = null;

    private int modCount = 0;

    private int poolSize = 0;

    private final int poolFactor;

    private final int minPoolSize;

    private final Node newNode(final Object object) {
        this.modCount++;
        Node result = null;
        // size and modCount are raised here, before the caller links the node, so every caller
        // must link the returned node.
        this.size++;
        if (this.poolSize == 0) {
            result = new Node(object);
        }
        else {
            result = this.pool;
            // The pool is a stack chained through next; its top node is popped and reused.
            this.pool = this.pool.next;
            this.poolSize--;
            result.value = object;
        }
        return result;

    }

    private final void unlink(final Node node) {
        this.modCount++;
        this.size--;
        // Removing the only node leaves an empty ring, so head is cleared instead of splicing.
        if (this.size == 0) {
            this.head = null;
        }
        else {
            node.next.previous = node.previous;
            node.previous.next = node.next;
            if (this.head == node) {
                // Removing the head makes its successor the new first element.
                this.head = this.head.next;
            }
        }
        recycle(node);
    }

    static int sizeOf(final NodeList list) {
        return list.size;

    }

    private final void recycle(final Node oldNode) {
        // With minPoolSize 8 and poolFactor 128, a list of 2560 elements keeps up to 20 spare
        // nodes, while any list below 1024 elements keeps at most 8; past the bound the node is
        // dropped.
        if ((this.poolSize < this.minPoolSize) || (this.poolSize < (this.size / this.poolFactor))) {
            this.poolSize++;
            oldNode.next = this.pool;
            // previous and value are cleared so pooled nodes hold no element references.
            oldNode.previous = null;
            oldNode.value = null;
            this.pool = oldNode;
        }
    }

    static void unlink(final NodeList list, final Node node) {
        list.unlink(node);
    }

    private boolean linkFirst(final Node node) {
        boolean result = true;
        if (this.head == null) {
            result = initFirst(node);
        }
        else {
            // The node goes between the last element and head, and head stays where it is, so the
            // element ends up last.
            node.next = this.head;
            node.previous = this.head.previous;
            this.head.previous = node;
            node.previous.next = node;
        }
        return result;

    }

    private boolean initFirst(final Node node) {
        this.head = node;
        // A single node forms a ring by pointing to itself both ways.
        node.next = node;
        node.previous = node;
        return true;
    }

    public NodeList() {
        super();
        this.poolFactor = 128;
        this.minPoolSize = 8;
    }

    private final Node findNode(final Object key) {
        int index = 0;

        Node tmp = this.head;
        if (key == null) {
            // Both walks stop after size nodes because the ring has no null end; a null key
            // matches a null value, and any other key matches by identity or equals.
            while (index < this.size) {
                if (tmp.value == null) {
                    return tmp;
                }
                tmp = tmp.next;
                index++;
            }
            tmp = null;

        }
        else {
            while (index < this.size) {
                if ((key == tmp.value) || key.equals(tmp.value)) {
                    return tmp;
                }
                index++;
                tmp = tmp.next;
            }
            tmp = null;

        }
        return tmp;
    }

    @Override
    public boolean accepts(final Object object) {
        final Node addNode = newNode(object);
        final boolean result = linkFirst(addNode);
        return result;

    }

    @Override
    public void add(final Object object) {
        accepts(object);

    }

    @Override
    public boolean acceptsItem(final RunnableIterable collection) {
        final KeyIterator iterator = collection.iterator();
        while (iterator.hasNext()) {
            accepts(iterator.nextKey());
        }
        // Every element of the collection is appended at the end, and the result is always true.
        return true;
    }

    public void addLast(final Object keyObj) {
        final Node newNode = newNode(keyObj);
        if (this.head == null) {
            initFirst(newNode);
        }
        else {
            newNode.next = this.head;
            newNode.previous = this.head.previous;
            this.head.previous.next = newNode;
            this.head.previous = newNode;
            // Linking before the old head and then moving head onto the new node makes the element
            // index 0, not the last one.
            this.head = newNode;
        }
    }

    public boolean addAllFrom(final NodeList other) {
        boolean result = false;
        Node otherNode = other.head;
        // The count is read once up front, and appended nodes land before head, so the walk covers
        // only the original elements of other, even when other is this list.
        final int otherSize = other.size;
        int index = 0;
        while (index < otherSize) {
            accepts(otherNode.value);
            otherNode = otherNode.next;
            index++;
        }
        if (other.size != 0) {
            result = true;
        }
        return result;

    }

    @Override
    public boolean containsKey(final Object key) {
        return findNode(key) != null;
    }

    @Override
    public int fillArray(final Object[] dest) {
        return copyTo(dest, 0);
    }

    /**
     * Returns the head element, the same one peekFirst returns.
     */
    @Override
    public Object first() {
        if (this.size == 0) {
            throw new NoSuchElementException();
        }
        return this.head.value;
    }

    @Override
    public KeyIterator iterator() {
        return getIndex();
    }

    @Override
    public boolean isEmpty() {
        return this.size == 0;
    }

    private Node nodeAt(final int index) {
        if ((index < 0) || (index >= this.size)) {
            throw new IndexOutOfBoundsException("Linkedlist does not have an entry " + index + ". Size is "
                    + this.size);
        }
        Node tmp = this.head;
        // Walks forward from head for indexes up to half the size, otherwise backward; for size 10
        // and index 8 it steps back twice, from head to index 9 and then to 8.
        if (index <= (this.size >>> 1)) {
            int k = 0;
            while (k < index) {
                k++;
                tmp = tmp.next;
            }
        }
        else {
            int k = this.size - index;
            while (k > 0) {
                k--;
                tmp = tmp.previous;
            }
        }
        return tmp;

    }

    static Node nodeAt(final NodeList list, final int index) {
        return list.nodeAt(index);

    }

    public Object pollFirst() {
        if (this.size == 0) {
            throw new NoSuchElementException();
        }
        return removeAt(0);

    }

    @Override
    public Object peekFirst() {
        if (this.size == 0) {
            throw new NoSuchElementException();
        }
        return this.head.value;

    }

    /**
     * Writes the elements in order from offset on, so the array needs size free slots from there;
     * the count returned is size.
     */
    public int copyTo(final Object[] result, final int offset) {
        Node tmp = this.head;
        int index = 0;
        int offsetIndex = offset;
        while (index < this.size) {
            result[offsetIndex] = tmp.value;
            index++;
            tmp = tmp.next;
            offsetIndex++;
        }

        return this.size;
    }

    @Override
    public String toString() {
        if (this.size == 0) {
            return "{}";
        }
        final CharBuilder result = new CharBuilder();
        Node tmp = this.head;
        result.appendCharRaw('{');
        int index = 0;
        // Every element but the last is followed by a comma, so three elements print as {a,b,c}.
        while (index < (this.size - 1)) {
            result.appendObject(tmp.value);
            result.appendCharRaw(',');
            index++;
            tmp = tmp.next;
        }
        result.appendObject(tmp.value);
        result.appendCharRaw('}');
        return result.toString();

    }

    public Object removeAt(final int index) {
        final Node removeNode = nodeAt(index);
        final Object removedObject = removeNode.value;
        unlink(removeNode);
        return removedObject;

    }

    public boolean remove(final Object key) {
        final Node removeNode = findNode(key);
        boolean result;
        if (removeNode == null) {
            result = false;
        }
        else {
            unlink(removeNode);
            result = true;
        }
        return result;

    }

    @Override
    public Object getAt(final int index) {
        return nodeAt(index).value;
    }

    @Override
    public Cursor getIndex() {

        // An empty list shares the single EMPTY cursor instead of building an iterator.
        return isEmpty() ? Cursorable.EMPTY : new NodeListIterator(this, 0);
    }

    static int modCountOf(final NodeList list) {
        return list.modCount;

    }

    @Override
    public int size() {

        return this.size;
    }

    @Override
    public Object[] toArray() {
        final Object[] result = new Object[this.size];
        copyTo(result, 0);
        return result;

    }
}
