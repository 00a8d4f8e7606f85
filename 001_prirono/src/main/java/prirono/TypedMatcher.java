package prirono;

import prirono.io.NamedSource;

/**
 * An address property whose value is a named source (where an address was read from), not a string.
 */
final class TypedMatcher extends AddressProperty {
    TypedMatcher(String name, int flags) {
        super(name, flags);
    }

    @Override
    public boolean isValidValue(Object value) {
        // Null fails too, since instanceof is false for null.
        return value instanceof NamedSource;
    }
}
