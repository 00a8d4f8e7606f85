package de.renmezo.seventv.epg;

/**
 * The time span of the EPG timeline and its centre, in milliseconds.
 */
public class EpgTimeRange {
    public final long start;
    public final long end;
    public final long center;

    /**
     * Nothing checks the order, and center need not lie between start and end.
     */
    private EpgTimeRange(long start, long end, long center) {
        this.start = start;
        this.end = end;
        this.center = center;
    }

    public static EpgTimeRange of(long start, long end, long center) {
        return new EpgTimeRange(start, end, center);
    }
}
