package prirono;

/**
 * <p>
 * This class checks that the value of an attribute is an Integer.
 * </p>
 */
public final class IntegerConstraint extends AddressProperty
{
    IntegerConstraint(final String name, final int flags) {
        super(name, flags);
    }


    @Override
    public boolean isValidValue(final Object o) {
        // Only Integer instances pass. Null, Long and Short are rejected.
        return o instanceof Integer;
    }
}
