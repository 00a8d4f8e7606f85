/*
 * ReasonSource whose level, kind and extra zero value are all fixed at zero.
 */
package prirono;

public final class ZeroCodes implements ReasonSource {

    public final int getZeroValue() {
        return 0;
    }

    @Override
    public final int getLevel() {
        return 0;
    }

    @Override
    public final short getKind() {
        return 0;
    }

}
