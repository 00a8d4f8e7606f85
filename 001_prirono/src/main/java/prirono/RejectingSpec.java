package prirono;

/**
 * A boolean spec that rejects all connections.
 */
public class RejectingSpec extends BooleanMatcher {

    RejectingSpec(String trivialMessage, int adviceSeverity) {
        super(trivialMessage, adviceSeverity);
    }

    @Override
    public boolean appliesTo(AbstractAddress conn2) {
        return false;
    }

}
