package prirono;

/** 
 * Matches prefix requests.
 *
 */
public class ProxyRequestMatcher extends BooleanMatcher {

ProxyRequestMatcher(String name, int index) {
	super(name, index);
}

@Override
public boolean appliesTo(AbstractConnection2 connection) {
	// Only prefix requests match, whatever value is set.
	return connection instanceof PrefixStream;
}

}
