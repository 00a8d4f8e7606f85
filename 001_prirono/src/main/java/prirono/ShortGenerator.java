/*
 * Produces random shorts from a fixed range, skipping the values that FrameTypes marks as special.
 */
package prirono;

import java.util.Random;

public final class ShortGenerator {
    private short lastValue;
    private final Random random;
    private final boolean cacheEnabled;

    ShortGenerator(Random random) {
        this.random = random;
        this.cacheEnabled = false;
    }

    public short nextValidShort() {
        while (true) {
            // nextInt(32752) yields 0 to 32751, so the values run from -32768 to -17.
            short value = (short) (this.random.nextInt(32752) - 32768);

            if (!FrameTypes.isSpecial(value)) {
                this.lastValue = value;
                return value;
            }
        }
    }

    public short current() {
        // cacheEnabled is set false in the constructor, so each call draws a new value.
        return this.cacheEnabled ? this.lastValue : nextValidShort();
    }
}
