/*
 * Compares two RunnableIterables element by element with the given ordering, returning the first
 * nonzero result; when one runs out first it sorts lower, so [a,b] comes before [a,b,c].
 */
package prirono.collections;

public final class KeyComparator implements Ordering
{
    private final Ordering keyComparator;

    @Override
    public int compare(Object o, Object o2)
    {
        KeyIterator s1 = ((RunnableIterable)o).iterator();
        KeyIterator s2 = ((RunnableIterable)o2).iterator();
        while(s1.hasNext())
        {
            if (!s2.hasNext())
            {
                return 1;
            }
            int v = keyComparator.compare(s1.nextKey(),s2.nextKey());
            if (v != 0)
            {
                return v;
            }
        }
        return (s2.hasNext()) ? -1 : 0;
    }

    public KeyComparator(Ordering keyComparator)
    {
        this.keyComparator = keyComparator;
    }
}
