/*
 * Reason source whose kind and level are both 0.
 */
package prirono;

public final class ZeroStatusSource implements ReasonSource{

	@Override
	public final short getKind() {
		return 0;
	}

	@Override
	public final int getLevel() {
		return 0;
	}

}
