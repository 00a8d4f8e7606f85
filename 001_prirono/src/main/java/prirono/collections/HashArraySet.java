/*
 * A set that keeps its elements in order. A hash map from each key to a HashArraySetLocation gives
 * membership tests, and the locations form a circular doubly linked list from head that fixes
 * iteration order. A dense locations array holds each location at the slot given by its index.
 * Insertion appends to the list tail, or makes the new entry head for addFirst; removal unlinks it
 * and moves the last array slot into the freed one. modCount changes on each edit so
 * HashArraySetIterator, which uses the static hooks below, can spot changes it did not make.
 */
package prirono.collections;

import java.util.NoSuchElementException;

import prirono.Assert;
import prirono.EngineLog;

public final class HashArraySet implements OrderedSet
{
    /**
     * Key to its HashArraySetLocation; membership, equality and hashCode all come from this map.
     */
    private final ObjectHashMap map;
    /**
     * Slots 0 to size-1 each hold the location whose index equals the slot; slots from size upward
     * stay null.
     */
    HashArraySetLocation[] locations;
    int size = 0;
    /**
     * First element of the circular list; null exactly when the set is empty.
     */
    HashArraySetLocation head;
    /**
     * Bumped by every insert, removal and clear; iterators compare it with their snapshot.
     */
    int modCount;
    private static final HashArraySetLocation[] EMPTY_LOCATIONS = new HashArraySetLocation[0];

    @Override
    public Object[] toArray()
    {
        Object[] os = new Object[this.size];
        copyInto(os,0);
        return os;
    }

    @Override
    public boolean acceptsItem(RunnableIterable items)
    {
        boolean b = false;
        if ((items != null) && !items.isEmpty())
        {
            KeyIterator it = items.iterator();
            // The loop runs total() times rather than testing hasNext, so the source iterator's
            // count decides how many keys are read.
            int total = it.total();
            for(int i = 0;i < total;i++)
            {
                // Each key goes to the tail; the result is true if at least one key was new.
                b |= addLast(it.nextKey());
            }
        }
        return b;
    }

    /**
     * Diagnostic walk: each check logs the first problem it finds and returns, without throwing.
     */
    public void checkConsistency()
    {
        this.map.verifyIntegrity();
        if (this.size == this.map.size())
        {
            for(int i = 0;i < this.locations.length;i++)
            {
                HashArraySetLocation loc = this.locations[i];
                if (i >= this.size)
                {
                    if (loc != null)
                    {
                        EngineLog.logInfo("Found a location where none was expected: " + loc,5,"HashArySet");
                        return;
                    }
                }
                else
                {
                    if (loc == null)
                    {
                        EngineLog.logInfo("Missing a location at index " + i,5,"HashArySet");
                        return;
                    }
                    else if (loc.index != i)
                    {
                        EngineLog.logInfo("Location " + loc + " should not be at index " + i,5,"HashArySet");
                        return;

                    }
                }
            }
            if (this.size == 0)
            {
                if (this.head != null)
                {
                    EngineLog.logInfo("Size is 0, but head is pointing to " + this.head,5,"HashArySet");
                }
                return;

            }
            else if (this.head == null)
            {
                EngineLog.logInfo("Size is " + this.size + " but head is pointing to null",5,"HashArySet");
                return;

            }
            HashArraySetLocation cur = this.head;
            int count = 0;
            while(true)
            {
                if (!cur.isValid())
                {
                    EngineLog.logInfo("Location " + cur + " is not consistent after " + count + " of " + this.size,5,"HashArySet");
                    return;

                }
                else if ((cur.index < 0) || (cur.index >= this.size) || (cur != this.locations[cur.index]))
                {
                    EngineLog.logInfo("Location " + cur + " has a strange index or not represented after " + count + " of " + this.size,5,"HashArySet");
                    return;

                }
                else if (this.map.get(cur.key) != cur)
                {
                    EngineLog.logInfo("HashMap did not return same location for " + cur + ": " + this.map.get(cur.key) + " after " + count + " of " + this.size,5,"HashArySet");
                    return;

                }
                count++;
                cur = cur.next;
                // Stops on a broken link, on returning to head, or after twice size steps, so a
                // ring that never reaches head again cannot loop forever.
                if ((cur == null) || (cur == this.head) || (count > this.size * 2))
                {
                    break;
                }
            }
            if (count != this.size)
            {
                EngineLog.logInfo("When walking links we saw " + count + " but should have seen " + this.size,5,"HashArySet");
            }
        }
        else
        {
            EngineLog.logInfo("Size differ between size " + this.size + " and hashmap size " + this.map.size(),5,"HashArySet");
        }
    }

    @Override
    public boolean accepts(Object o)
    {
        return insert(o,false);
    }

    /**
     * Adds the key unless already present, returning false for duplicates. The array grows before
     * the new location takes slot size, so index and slot always agree.
     */
    private boolean insert(Object key, boolean atFront)
    {
        if (((HashArraySetLocation)this.map.get(key)) != null)
        {
            return false;
        }
        if (this.size == this.locations.length)
        {
            grow();
        }
        HashArraySetLocation loc = new HashArraySetLocation(key,this.size);
        this.locations[this.size] = loc;
        this.map.put(key,loc);
        this.size++;
        this.modCount++;
        // The first element forms a ring of one that points to itself.
        if (this.head == null)
        {
            this.head = loc;
            loc.next = loc;
            loc.prev = loc;
            return true;
        }
        // Linking after head.prev puts the new location at the tail; for addFirst it then becomes
        // head, which in a ring makes it first.
        loc.linkAfter(this.head.prev);
        if (atFront)
        {
            this.head = loc;
        }
        return true;
    }

    public boolean removeKey(Object key)
    {
        // The map entry goes first because unlink touches only the list and the array.
        HashArraySetLocation loc = (HashArraySetLocation)this.map.remove(key);
        if (loc == null)
        {
            return false;
        }
        unlink(loc);
        return true;
    }

    /**
     * Example with A, B, C in slots 0 to 2 and A removed: size becomes 2, head moves to B, C is
     * taken from slot 2 into slot 0 with index 0, and slot 2 is cleared, so the array stays dense
     * while list order stays B then C.
     */
    private Object unlink(HashArraySetLocation loc)
    {
        this.modCount++;
        this.size--;
        if (this.size > 0)
        {
            if (this.head == loc)
            {
                // Head must advance before unlinking so it never points at a removed location.
                this.head = this.head.next;
            }
            loc.unlink();
            HashArraySetLocation last = this.locations[this.size];
            // A null here means size and array disagree; the consistency report is logged before
            // Assert.check is called.
            if (last == null)
            {
                checkConsistency();
                Assert.check(false,"While removing " + loc);
            }
            else
            {
                last.index = loc.index;
                this.locations[loc.index] = last;
            }
        }
        else
        {
            this.head = null;
        }
        // Clears the vacated last slot; when the removed location was itself last, this also drops
        // it from the array.
        this.locations[this.size] = null;
        return loc.key;
    }

    /**
     * Package hook letting HashArraySetIterator take a key out of the map before it calls
     * unlinkFrom.
     */
    static ObjectHashMap mapOf(HashArraySet set)
    {
        return set.map;
    }

    /**
     * Writes keys in list order, not array order, starting at os[i]; the array needs room for size
     * more entries, and the count written is returned.
     */
    public int copyInto(Object[] os, int i)
    {
        if (this.size != 0)
        {
            HashArraySetLocation cur = this.head;
            int count = 0;
            while(count < this.size)
            {
                os[i] = cur.key;
                cur = cur.next;
                count++;
                i++;
            }
            return this.size;
        }  
        return this.size;
    }

    public HashArraySet(int i)
    {
        this.map = new ObjectHashMap(i);
        // A capacity below 1 shares one empty array; the first insert then grows it.
        if (i < 1)
        {
            this.locations = EMPTY_LOCATIONS;
        }
        else
        {
            this.locations = new HashArraySetLocation[i];
        }
    }

    private void grow()
    {
        // Grows by half with 2 as the floor, so lengths go 0, 2, 3, 4, 6, 9.
        HashArraySetLocation[] grown = new HashArraySetLocation[Math.max(2,(this.locations.length * 3) >>> 1)];
        System.arraycopy(this.locations,0,grown,0,this.size);
        this.locations = grown;
    }

    @Override
    public boolean isEmpty()
    {
        return this.size == 0;
    }

    @Override
    public int fillArray(Object[] os)
    {
        return copyInto(os,0);
    }

    public void clear()
    {
        this.map.clear();
        // Clear starts over with a fresh 16-slot array instead of keeping the old length.
        this.locations = new HashArraySetLocation[16];
        this.size = 0;
        this.head = null;
        this.modCount++;
    }

    @Override
    public Object first()
    {
        if (this.head == null)
        {
            throw new NoSuchElementException();
        }
        return this.head.key;
    }

    public Cursorable orderedIterator()
    {
        // Empty sets get the shared empty cursor, since the iterator constructor reads head.index
        // and head is null when empty.
        return isEmpty() ? Cursorable.EMPTY : new HashArraySetIterator(this);
    }

    @Override
    public boolean equals(Object o)
    {
        // Equality and hashCode delegate to the backing maps, not to the ordered list.
        return (o instanceof HashArraySet) ? this.map.equals(((HashArraySet)o).map) : false;
    }

    public boolean addFirst(Object o)
    {
        return insert(o,true);
    }

    @Override
    public int size()
    {
        return this.size;
    }

    @Override
    public int hashCode()
    {
        return this.map.hashCode();
    }

    public boolean addLast(Object o)
    {
        return insert(o,false);
    }

    /**
     * Package hook for iterator removal; unlink does not touch the map, so the caller removes the
     * key there first.
     */
    static Object unlinkFrom(HashArraySet set, HashArraySetLocation loc)
    {
        return set.unlink(loc);
    }

    @Override
    public boolean containsKey(Object o)
    {
        return this.map.containsKey(o);
    }

    @Override
    public KeyIterator iterator()
    {
        return orderedIterator();
    }
}
