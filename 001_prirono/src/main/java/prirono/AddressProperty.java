/*
 * Defines named address properties. Each one has a flags word that is checked when it is built,
 * and each one is registered in a shared RingList. Most constants are built from subclasses that
 * may override isValidValue and appliesTo. The base class accepts only String values and applies
 * to every address.
 */
package prirono;

import prirono.collections.RingList;

public class AddressProperty {
    private static AddressProperty[] allValues;
    /**
     * Declared before the constants so the registry already exists when each constant's
     * constructor calls registry.accepts(this); declared after them, that call would hit a null
     * registry.
     */
    private static final RingList registry = new RingList();
    public static final AddressProperty SERVER_ID = new AddressProperty("*SERVERID*", 67);

    public static final AddressProperty LOCATION = new TypedMatcher("*LOCATION*", 71);
    public static final AddressProperty PRIORITY = new IntegerConstraint("priority", 10);
    public static final AddressProperty PNET = new TypeMatchFilter("pnet", 39);
    public static final AddressProperty FILTER = new MessageFilter("filter", 148);
    public static final AddressProperty AUTHORIZATION = new AddressProperty("authorization", 146);
    public static final AddressProperty PARAMS_SERVER = new RejectAllMatcher("paramsServer", 20);
    public static final AddressProperty PARAMS_CLIENT = new RejectAllMatcher("paramsClient", 18);
    public static final AddressProperty SYMMETRIC = new ProxyRequestMatcher("symmetric", 22);
    public static final AddressProperty ALLOW_EMPTY_POST = new RejectingSpec("allowEmptyPost", 18);

    public static final AddressProperty DEBUG = new BooleanMatcher("DEBUG", 14);

    public static final AddressProperty IN_SOCKET_CORE = new NamedAlternative("inSocketCore", 34);

    public final String name;
    public final int flags;

    /**
     * Soft-checks the flags: bits 0x78 must hold exactly one of 8, 16, 32 or 64, and bits 0x6 must
     * not both be clear. For example, SERVER_ID's 67 is 0x43, which gives 0x40 (64) and 0x2, so
     * both checks pass. A failed check only logs, and the instance is still registered.
     */
    AddressProperty(String name, int flags) {
        this.name = name;
        this.flags = flags;

        int modified = flags & 0x78;
        if ((modified != 64) && (modified != 8) && (modified != 16) && (modified != 32)) {
            Assert.checkSoft(false, "prirono.socket3.properties.AddressProperty.java(AddressProperty.java:299)");
        }

        int dir = flags & 0x6;
        if (dir == 0) {
            Assert.checkSoft(false, "prirono.socket3.properties.AddressProperty.java(AddressProperty.java:303)");
        }
        // Registering after allValues has been filled is logged as an error. Every new property
        // then resets allValues to null.
        if (allValues != null) {
            Assert.checkSoft(false, "prirono.socket3.properties.AddressProperty.java(AddressProperty.java:305)");
        }
        registry.accepts(this);
        allValues = null;
    }

    public boolean isValidValue(Object value) {
        return value instanceof String;
    }

    /**
     * Throws NullPointerException for a null value.
     */
    public final String valueToString(Object value) {
        return value.toString();
    }

    public boolean appliesTo(AbstractAddress link2) {
        return true;
    }

    @Override
    public final String toString() {
        return "address property '" + this.name + "'";
    }
}
