/*
 * An address property whose appliesTo returns false for every connection, so it applies nowhere.
 */
package prirono;

/**
 * Matches no connection.
 *
 */
public final class RejectAllMatcher extends AddressProperty {

	RejectAllMatcher(String name, int flags) {
		super(name, flags);
	}

	@Override
	public boolean appliesTo(AbstractAddress connection) {
		return false;
	}

}
