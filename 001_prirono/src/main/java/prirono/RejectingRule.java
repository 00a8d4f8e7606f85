/*
 * Address rule that never applies, whatever rule string and mask it was built with.
 */
package prirono;

public class RejectingRule extends AddressProperty {
    @Override
    public boolean appliesTo(AbstractAddress connection) {
        return false;
    }

    RejectingRule(String rule, int appliesTo) {
        super(rule, appliesTo);
    }
}
