/*
 * Walks an ObjectHashMap's nodes one at a time, starting from firstEntryOf and advancing with
 * findNextOf, and can remove the node last returned by editing the map's table, count, hashXor and
 * modification counter directly. position counts advances and hasNext checks it against the map's
 * count, the same scheme as HashArraySetIterator. After takeCurrent, atStart is set and current
 * already holds the successor, so the next nextKey returns it without advancing. Each call
 * compares the map's modification count with its snapshot and reports a mismatch through
 * Assert.checkSoft.
 */
package prirono.collections;

import java.util.NoSuchElementException;

import prirono.Assert;
import prirono.io.ParseStateException;

public final class HashMapIterator implements EntryIterable
{
    final ObjectHashMap map;
    HashMapNode current;
    boolean atStart;
    Object lastKey;
    Object lastValue;
    int expectedModCount;
    int position;
    /**
     * The node seen before current; takeCurrent treats it as the node whose next is current, and
     * finds that node by scanning the bucket when it is null.
     */
    HashMapNode previous;

    @Override
    public Object takeCurrent()
    {
        if (expectedModCount != ObjectHashMap.getModCount(this.map))
        {
            Assert.checkSoft(false,"Concurrent Modification in HashMap's remove(). Version is " + ObjectHashMap.getModCount(this.map) + " expected " + expectedModCount + ". Size=" + this.map.count + ". Index=" + this.position + " current=" + this.current);
        }
        Object value;
        // A repeated takeCurrent, or one before any nextKey, removes nothing and returns
        // lastValue.
        if (this.atStart)
        {
            value = this.lastValue;
        }
        else
        {
            if (this.current == null)
            {
                throw new NoSuchElementException();
            }
            else
            {
                this.atStart = true;
                this.lastKey = this.current.key;
                this.lastValue = this.current.value;
            }
            // Drops the node's hash from the map's running XOR and bumps both counters together,
            // so this iterator stays in step with its own change.
            this.map.hashXor ^= this.current.hash;
            this.expectedModCount++;
            ObjectHashMap.setModCount(this.map,ObjectHashMap.getModCount(this.map) + 1);
            this.map.count--;
            int index = ObjectHashMap.indexOfKey(this.map,this.current.hash);
            // A node at the head of its bucket is unlinked by pointing the table slot at its next
            // node.
            if (this.map.table[index] == this.current)
            {
                this.map.table[index] = this.current.next;
                this.current = ObjectHashMap.findNextOf(this.map,this.current);
            }
            else
            {
                if (this.previous == null)
                {
                    // Find the node that links to the current one in its bucket
                    this.previous = this.map.table[index];
                    if (this.previous == null)
                    {
                        throw new ParseStateException();
                    }
                    while(this.previous.next != this.current)
                    {
                        this.previous = this.previous.next;
                        if (this.previous == null)
                        {
                            throw new ParseStateException();
                        }
                    }
                }
                this.previous.next = this.current.next;
                // current moves to the successor now, so with atStart set the following nextKey
                // returns it.
                this.current = ObjectHashMap.findNextOf(this.map,this.current);
            }
            value = this.lastValue;
        }
        return value;
    }

    @Override
    public Object nextKey()
    {
        if (expectedModCount != ObjectHashMap.getModCount(this.map))
        {
            Assert.checkSoft(false,"Concurrent Modification in HashMap's nextKey(). Version is " + ObjectHashMap.getModCount(this.map) + " expected " + expectedModCount + ". Size=" + this.map.count + ". Index=" + this.position + " current=" + this.current);
        }
        Object old;
        HashMapNode next;
        if (atStart)
        {
            // On an empty map count is 0, so this throws before current is read.
            if (this.position >= this.map.count)
            {
                throw new NoSuchElementException();
            }
            this.atStart = false;
            this.lastValue = null;
            this.lastKey = null;
            old = ObjectHashMap.unmaskNullOf(this.map,this.current.key);
        }
        else if ((next = ObjectHashMap.findNextOf(this.map,this.current)) == null)
        {
            throw new NoSuchElementException();
        }
        else
        {
            // previous keeps the node just left, for use by takeCurrent.
            this.previous = this.current;
            this.current = next;
            this.position++;
            old = ObjectHashMap.unmaskNullOf(this.map,this.current.key);
        }
        return old;
    }

    public HashMapIterator(ObjectHashMap map)
    {
        this.map = map;
        this.current = null;
        this.atStart = true;
        this.lastKey = null;
        this.lastValue = null;
        this.expectedModCount = ObjectHashMap.getModCount(map);
        this.position = 0;
        this.current = ObjectHashMap.firstEntryOf(map);
    }

    @Override
    public Object currentValue()
    {
        // After a removal, or before the first nextKey, this returns lastValue instead of reading
        // current.
        return this.atStart ? this.lastValue : this.current.value;
    }

    @Override
    public boolean hasNext()
    {
        boolean b = true;
        if (this.expectedModCount != ObjectHashMap.getModCount(this.map))
        {
            Assert.checkSoft(false,"Concurrent Modification in HashMap's hasNext(). Version is " + ObjectHashMap.getModCount(this.map) + " expected " + this.expectedModCount + ". Size=" + this.map.count + ". Index=" + this.position + " current=" + this.current);
        }
        if (this.atStart)
        {
            b = this.position < this.map.count;
        }
        else
        {
            b = this.position + 1 < this.map.count;
        }
        return b;
    }

    @Override
    public int total()
    {
        return this.map.count;
    }

    @Override
    public Object nextValue()
    {
        // Advances, then reads the value of the node that nextKey moved to.
        this.nextKey();
        return this.current.value;
    }
}
