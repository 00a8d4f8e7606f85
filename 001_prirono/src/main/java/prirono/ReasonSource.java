package prirono;

/**
 * Gives a count and a 16-bit flags value.
 */
public interface ReasonSource {

	public int getCount();

	public short getFlags();
}
