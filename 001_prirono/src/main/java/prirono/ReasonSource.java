package prirono;

/**
 * Gives a level and a 16-bit kind value.
 */
public interface ReasonSource {

	public int getLevel();

	public short getKind();
}
