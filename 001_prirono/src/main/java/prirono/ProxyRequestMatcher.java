/*
 * A boolean flag property that applies only to PrefixStream connections and accepts only
 * Boolean.TRUE.
 */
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
public boolean appliesTo(AbstractAddress connection) {
	return connection instanceof PrefixStream;
}

}
