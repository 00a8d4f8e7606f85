package prirono.io;

/** Formats a span of milliseconds, e.g. "850 ms", "1.500 s" or "2 min 5.000 s". */
public final class BinaryUnits {
    public static String format(long ms) {
        return formatFull(ms);
    }

    /** The largest unit only, e.g. "1.5 s" or "2 min". */
    public static String formatShort(long ms) {
        long abs = Math.abs(ms);
        if (abs < 1000) return ms + " ms";
        // Truncates to tenths toward zero: 1550 gives "1.5 s", -1550 gives "-1.5 s".
        if (abs < 60000) return (ms / 100) / 10.0 + " s";
        // Also truncated: 119999 gives "1 min", 7199999 below gives "1 h".
        if (abs < 3600000) return ms / 60000 + " min";
        return ms / 3600000 + " h";
    }

    public static String formatFull(long ms) {
        long abs = Math.abs(ms);
        if (abs < 1000) return ms + " ms";
        CharBuilder sb = new CharBuilder();
        // The sign is written once; every part after it uses the absolute value.
        if (ms < 0) sb.appendChar('-');
        if (abs >= 3600000) sb.appendString(abs / 3600000 + " h ");
        // Minutes appear whenever hours do, even as 0: 3600000 gives "1 h 0 min 0.000 s".
        if (abs >= 60000) sb.appendString(abs / 60000 % 60 + " min ");
        // Seconds always carry three decimals: 3725000 gives "1 h 2 min 5.000 s".
        sb.appendString(String.format("%d.%03d s", abs / 1000 % 60, abs % 1000));
        return sb.toString();
    }
}
