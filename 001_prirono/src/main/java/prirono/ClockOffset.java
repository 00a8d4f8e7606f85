package prirono;

/** A time source offset from the clock by a fixed amount.
 */
public final class ClockOffset implements TimestampSource
{
    /** Offset added to the clock time.
     */
    public final long offset;

    /** Returns the clock time plus the offset. */
    @Override
    public long getTimestamp()
    {
        // Each call reads the clock, so values move with time while the offset stays fixed.
        return OctoClock.nowMillis() + offset;
    }

    /** Uses the given offset.
     */
    public ClockOffset(long page)
    {
        this.offset = page;
    }

    /** Uses a random offset of at most 58 bits.
     */
    public ClockOffset()
    {
        // The mask -1L >>> 6 keeps the low 58 bits, so the offset is between 0 and 2^58 - 1 and
        // never negative.
        this(prirono.io.MathUtil.randomBits()
             & (-1L >>> 6));
    }
}
