package prirono.io;

import prirono.collections.Ordering;

/**
   A binary min-heap ordered by the given ordering, stored in an array; the
   smallest element sits at index 0 and the children of slot i are at 2i+1
   and 2i+2.

   <p/>Slots in the range [size,heap.length) are unused; the array grows
   when it is full.
*/

public final class PriorityHeap
{
    protected       int      size = 0;
    protected       Object[] heap;
    protected final Ordering comparator;

    // + +-----------------------------------------------------------------------+

    public PriorityHeap(Ordering comparator, int maxElements)
    {
        // A size of zero or less still gets one slot.
        this.heap  = new Object[maxElements <= 0 ? 1 : maxElements];
        this.comparator = comparator;
    }

    // + +-----------------------------------------------------------------------+

    private void grow(int n)
    {
        int needed = size + n;

        if (needed > heap.length)
        {
            // Grows by about half, and never below what is needed: a length of 4 becomes 7.
            Object[] newHeap = new Object[Math.max(needed, heap.length * 3 / 2 + 1)];
            System.arraycopy(heap, 0, newHeap, 0, heap.length);
            heap = newHeap;
        }
    }

    // + +-----------------------------------------------------------------------+

    public void add(Object x)
    {
        grow(1);

        int slot = size++;

        // Sifts up by moving parents down until x is not smaller than its parent, then writes x
        // once.
        while (slot > 0)
        {
            int parent = parent(slot);
            if (comparator.compare(x, heap[parent]) >= 0) break;
            heap[slot] = heap[parent];
            slot       = parent;
        }

        heap[slot] = x;
    }

    // + +-----------------------------------------------------------------------+

    public Object poll()
    {   
        if (size < 1) return null;
        Object top = heap[0];
        // The last element is taken out and sifted down from the root; size shrinks first so it is
        // not compared with itself.
        siftDown(0, heap[--size]);
        // Clears the freed slot so the heap holds no reference to the removed object.
        heap[size] = null;
        return top;
    }

    // + +-----------------------------------------------------------------------+

    private void siftDown(int slot, Object x)
    {
        for (int child; (child = leftChild(slot)) < size;)
        {
            int right = rightChild(slot);
            // Picks the smaller child; on a tie the right child is taken.
            if (right < size && comparator.compare(heap[child], heap[right]) >= 0) child = right;
            if (comparator.compare(x, heap[child]) > 0) { heap[slot] = heap[child]; slot = child; }
            else break;
        }

        heap[slot] = x;
    }

    // + +-----------------------------------------------------------------------+

    /**
       Index of the left child of the given slot.
    */

    protected final int leftChild(int slot) { return 2 * slot + 1; }

    // + +-----------------------------------------------------------------------+

    protected final int rightChild(int slot) { return 2 * (slot + 1); }

    // + +-----------------------------------------------------------------------+

    protected final int parent(int slot) { return (slot - 1) / 2; }
}
