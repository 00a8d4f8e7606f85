/*
 * Walks a HashArraySet in list order through the slot of the current location, and can remove the
 * element it last returned. After a removal atStart is set again, so the next nextKey returns the
 * successor without advancing. count only grows on real advances, which keeps hasNext right while
 * the set shrinks. Each call checks the owner's modCount and reports a mismatch through
 * Assert.checkSoft.
 */
package prirono.collections;

import prirono.Assert;

public final class HashArraySetIterator implements Cursorable
{
    final HashArraySet owner;
    int expectedModCount;
    int count;
    /**
     * True before the first nextKey and right after takeCurrent: nextIndex then names the element
     * to hand out next, not one already handed out.
     */
    boolean atStart;
    Object lastKey;
    int nextIndex;

    @Override
    public Object nextKey()
    {
        if (expectedModCount != owner.modCount)
        {
            Assert.checkSoft(false,"Concurrent error. Version is " + owner.modCount + " expected " + expectedModCount + ". Size=" + owner.size);
        }
        Object old;
        if (this.atStart)
        {
            this.atStart = false;
            this.lastKey = null;
            old = this.owner.locations[nextIndex].key;
        }
        else
        {
            // No end check here; callers rely on hasNext, since the list is circular and next
            // wraps back to head.
            HashArraySetLocation next = this.owner.locations[nextIndex].next;
            this.nextIndex = next.index;
            this.count++;
            old = next.key;
        }
        return old;
    }

    @Override
    public Object takeCurrent()
    {
        if (expectedModCount != owner.modCount)
        {
            Assert.checkSoft(false,"Concurrent error. Version is " + owner.modCount + " expected " + expectedModCount + ". Size=" + owner.size);
        }
        Object old;
        if (this.atStart)
        {
            old = this.lastKey;
        }
        else
        {
            HashArraySetLocation loc = this.owner.locations[nextIndex];
            this.atStart = true;
            this.lastKey = loc.key;
            // The location is taken out of the map here and then unlinked; unlinkFrom expects the
            // map entry already gone.
            if (loc != HashArraySet.mapOf(this.owner).remove(loc.key))
            {
                Assert.check(false,"prirono.j.util.HashArraySet.java(HashArraySet.java:493)");
            }
            HashArraySet.unlinkFrom(this.owner,loc);
            // Read after unlinkFrom: loc keeps its own next link, and if the successor was the
            // moved last location its index is already updated.
            this.nextIndex = loc.next.index;
            this.expectedModCount = this.owner.modCount;
            old = this.lastKey;
        }
        return old;
    }

    public HashArraySetIterator(HashArraySet owner)
    {
        this.owner = owner;
        this.expectedModCount = owner.modCount;
        this.count = 0;
        this.atStart = true;
        this.lastKey = null;
        this.nextIndex = owner.head.index;
    }

    @Override
    public boolean hasNext()
    {
        boolean b = true;
        if (expectedModCount != owner.modCount)
        {
            Assert.checkSoft(false,"Concurrent error. Version is " + owner.modCount + " expected " + expectedModCount + ". Size=" + owner.size);
        }
        // Example with 3 elements: after the first nextKey count is 0, so 0+1<3 holds; after the
        // third it is 2 and 3<3 fails.
        if (this.atStart)
        {
            b = this.count < this.owner.size;
        }
        else
        {
            b = this.count + 1 < this.owner.size;
        }
        return b;
    }

    @Override
    public int total()
    {
        return this.owner.size;
    }
}
