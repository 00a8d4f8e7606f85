/*
 * One element of a HashArraySet: it sits in the circular doubly linked list through next and prev,
 * records its slot in the dense array as index, and caches the key's hash.
 */
package prirono.collections;

public final class HashArraySetLocation
{
    final Object key;
    int index;
    final int hash;
    HashArraySetLocation next;
    HashArraySetLocation prev;

    /**
     * A new location links to itself, a ring of one, until linkAfter splices it in.
     */
    public HashArraySetLocation(Object key, int i)
    {
        this.next = this;
        this.prev = this;
        this.key = key;
        this.index = i;
        this.hash = ((key == null) ? 0 : key.hashCode());
    }

    /**
     * Fails when a neighbour does not point back, or when the key's hash has changed since the
     * location was made.
     */
    public boolean isValid()
    {
        if ((this.next == null) || (this.prev == null) || (this.next.prev != this) || (this.prev.next != this))
        {
            return false;
        }
        else if (((this.key == null) ? 0 : this.key.hashCode()) != this.hash)
        {
            return false;
        }
        return true;
    }

    /**
     * Only the neighbours are rewired; this location keeps its own next and prev, which the
     * iterator reads after a removal.
     */
    public void unlink()
    {
        this.prev.next = this.next;
        this.next.prev = this.prev;
    }

    /**
     * prev.next is read before it is overwritten, so the old successor ends up after this
     * location.
     */
    public void linkAfter(HashArraySetLocation prev)
    {
        this.prev = prev;
        this.next = prev.next;
        prev.next = this;
        this.next.prev = this;
    }

    @Override
    public String toString()
    {
        return "HashArraySetLocation(" + this.key + "," + this.index + "," + this.hash + "," + System.identityHashCode(this) + "," + System.identityHashCode(this.prev) + "," + System.identityHashCode(this.next) + ")";
    }

    @Override
    public int hashCode()
    {
        return this.hash;
    }

    /**
     * Equal when keys are the same reference, or when hashes match and the other key equals this
     * one; hashCode is the key's hash, consistent with this.
     */
    @Override
    public boolean equals(Object o)
    {
        boolean b = false;
        if (o instanceof HashArraySetLocation)
        {
            HashArraySetLocation a = (HashArraySetLocation)o;
            if (this.key == a.key)
            {
                b = true;
            }
            else if ((this.hash == a.hash) && (a.key != null) && a.key.equals(this.key))
            {
                b =  true;
            }
        }
        return b;
    }
}
