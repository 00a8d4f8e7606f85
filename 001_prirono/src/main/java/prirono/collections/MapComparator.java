/*
 * Orders maps by size, then by key set, then by values read in sorted key order, using the two
 * supplied orderings. With equal sizes but different keys, the map whose least unshared key is
 * smaller comes first: for m1 {a,c} and m2 {a,b}, c is m1's least key missing from m2, and m2's b
 * is missing from m1 and below c, so the result is 1 and m2 sorts first.
 */
package prirono.collections;

import prirono.io.ByteConstants;

public final class MapComparator implements Ordering
{
    private final Ordering keyComparator;
    private final Ordering valueComparator;

    @Override
    public int compare(Object o, Object o2)
    {
        ObjectMap m1 = (ObjectMap)o;
        ObjectMap m2 = (ObjectMap)o2;
        // Size difference by subtraction; any sign decides, not only -1 or 1.
        int c = m1.size() - m2.size();
        if (c != 0)
        {
            return c;
        }
        if (!m1.isEmpty())
        {
            Object[] k = m1.toArray();
            for(int i = 0;i < k.length;i++)
            {
                if (!m2.containsKey(k[i]))
                {
                    // Key sets differ: the map whose smallest unshared key is smaller sorts first
                    Object m = k[i];
                    // Continues the outer index: earlier keys are already known to be in m2.
                    for(i++;i < k.length;i++)
                    {
                        if (!m2.containsKey(k[i]) && keyComparator.compare(k[i],m) < 0)
                        {
                            m = k[i];
                        }
                    }
                    KeyIterator iter = m2.entryIterable();
                    while(iter.hasNext())
                    {
                        Object key = iter.nextKey();
                        if (!m1.containsKey(key) && (keyComparator.compare(key,m) < 0))
                        {
                            return 1;
                        }
                    }
                    return -1;
                }
            }
            // Key sets are equal here, so sorting m1's keys gives one order in which to read both
            // maps' values.
            ByteConstants.sort(k,keyComparator);
            for(int i = 0;i < k.length;i++)
            {
                c = valueComparator.compare(m1.get(k[i]),m2.get(k[i]));
                if (c != 0)
                {
                    return c;
                }
            }
        }
        return 0;
    }

    public MapComparator(Ordering keyComparator, Ordering valueComparator)
    {
        this.keyComparator = keyComparator;
        this.valueComparator = valueComparator;
    }
}
