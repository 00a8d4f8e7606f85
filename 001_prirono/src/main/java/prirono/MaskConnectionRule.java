/*
 * Property filter that keeps an address property only when its flags contain every requireMask
 * bit, at least one excludeMask bit and no bit outside allowMask.
 */
package prirono;

import prirono.collections.EntryIterable;
import prirono.collections.MutableIndex;

public final class MaskConnectionRule extends ConnectionFilter
{
    private final int requireMask;
    private final int excludeMask;
    private final int allowMask;

    @Override
    protected void filter(final MutableIndex mutableIndex, final AbstractAddress abstractAddress) {
        // Drops every property whose flags do not satisfy all three masks.
        final EntryIterable firstEntry = mutableIndex.getFirstEntry();
        while (firstEntry.hasNext()) {
            final AddressProperty addressProperty = (AddressProperty)firstEntry.nextKey();
            // With PRIMARY_RULE's masks 0, 5 and -1, flags 0x4 pass, while flags 0x2 are removed
            // because 0x2 & 5 is zero.
            if ((addressProperty.flags & this.requireMask) != this.requireMask || (addressProperty.flags & this.excludeMask) == 0x0 || (addressProperty.flags | this.allowMask) != this.allowMask) {
                firstEntry.takeCurrent();
            }
        }
    }

    public MaskConnectionRule(final boolean b, final int requireMask, final int excludeMask, final int allowMask) {
        super(b);
        this.requireMask = requireMask;
        this.excludeMask = excludeMask;
        this.allowMask = allowMask;
        // The requireMask and excludeMask bits must lie within allowMask, and -1 allows every bit.
        if ((requireMask | excludeMask | allowMask) != allowMask) {
            Assert.check(false, "prirono.socket3.properties.PropertyMapper.java(PropertyMapper.java:185)");
        }
    }
}
