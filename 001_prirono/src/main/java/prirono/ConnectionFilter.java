/*
 * Base for rules that prune an address's property map: a subclass removes entries in filter, and
 * filterProperties reports any change. The result is either the original map or a simplified copy.
 * Two shared rules are preset with different flag masks.
 */
package prirono;

import prirono.collections.EntryIterator;
import prirono.collections.MutableIndex;
import prirono.collections.ObjectHashMap;
import prirono.collections.ObjectMap;

public abstract class ConnectionFilter
{
    public static final ConnectionFilter PRIMARY_RULE;
    public static final ConnectionFilter SECONDARY_RULE;
    public final boolean enabled;

    /**
     * Filters a copy, so the address itself is never modified. The original map instance is
     * returned when nothing was removed and no value differs. A differing value is logged when its
     * property does not apply to this address class or the value is not valid for it.
     */
    public final ObjectMap filterProperties(final AbstractAddress abstractAddress) {
        final ObjectHashMap objectHashMap = new ObjectHashMap(abstractAddress.properties);
        this.filter(objectHashMap, abstractAddress);
        boolean b = abstractAddress.properties.size() != objectHashMap.size();
        final EntryIterator firstEntry = objectHashMap.getFirstEntry();
        while (firstEntry.hasNext()) {
            final AddressProperty addressProperty = (AddressProperty)firstEntry.nextKey();
            final Object currentValue = firstEntry.currentValue();
            if (!currentValue.equals(abstractAddress.getProperty(addressProperty))) {
                if (!addressProperty.appliesTo(abstractAddress)) {
                    EngineLog.logInfo(abstractAddress.getClass() + " cannot have " + addressProperty, 5, "socksys");
                }
                else if (!addressProperty.isValidValue(currentValue)) {
                    EngineLog.logInfo(addressProperty + " cannot be " + currentValue, 5, "socksys");
                }
                b = true;
            }
        }
        return b ? objectHashMap.simplify() : abstractAddress.properties;
    }

    protected abstract void filter(final MutableIndex p0, final AbstractAddress p1);

    protected ConnectionFilter(final boolean enabled) {
        super();
        this.enabled = enabled;
    }

    /**
     * A disabled rule returns the endpoint unchanged.
     */
    public final Endpoint applyRule(final Endpoint endpoint) {
        return this.enabled ? endpoint.derive(this) : endpoint;
    }

    static {
        PRIMARY_RULE = new MaskConnectionRule(true, 0, 5, -1);
        SECONDARY_RULE = new MaskConnectionRule(true, 0, 3, -1);
    }
}
