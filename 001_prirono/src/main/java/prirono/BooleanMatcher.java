/*
 * Property matcher that accepts a value only when it is the Boolean.TRUE constant.
 */
package prirono;

/**
 * Matches simple boolean flags.
 *
 */
public class BooleanMatcher extends AddressProperty {

@Override
public final boolean isValidValue(Object value) {
	return value == Boolean.TRUE;
}

BooleanMatcher(String name, int offset) {
	super(name, offset);
}


}
