/*
 * Orders objects by their toString text ignoring case; the same reference compares equal and null
 * sorts before any non-null.
 */
package prirono.collections;

public class IgnoreCaseStringComparator implements Ordering
{
    @Override
    public int compare(Object o, Object o2)
    {
        return ((o == o2) ? 0 : (o == null) ? -1 : (o2 == null) ? 1 : Comparisons.compareIgnoreCase(o.toString(), o2.toString()));
    }

    IgnoreCaseStringComparator()
    {
    }
}
