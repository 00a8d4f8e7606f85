/*
 * Reason source whose kind and level are both always zero.
 */
package prirono;

public final class ZeroValueSource implements ReasonSource
{
    @Override
    public final short getKind() {
        return 0;
    }

    @Override
    public final int getLevel() {
        return 0;
    }
}
