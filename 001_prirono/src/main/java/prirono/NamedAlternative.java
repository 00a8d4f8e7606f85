package prirono;

public class NamedAlternative extends BooleanMatcher{

	
	/**
	 * Passes no extra argument to the matcher.
	 */
	NamedAlternative(String key, int val) {
		super(key, val);
		
	}

	@Override
	// Never applies to any connection.
	public boolean appliesTo(AbstractAddress transfer) {
		return false;
	}

	

	

}
