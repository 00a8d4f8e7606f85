/*
 * Marker object that prints as (null); only this package can create one.
 */
package prirono.collections;

public class NullPlaceholder
{
    NullPlaceholder()
    {
    }

    @Override
    public String toString()
    {
        return "(null)";
    }
}
