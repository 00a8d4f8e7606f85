/*
 * A reason source that reports level zero and kind zero for every query.
 */
package prirono;

public final class NullLogEntry implements ReasonSource {
	@Override
	public final int getLevel() {
		return 0;
	}

	@Override
	public final short getKind() {
		return 0;
	}

}
