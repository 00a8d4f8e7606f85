package prirono.io;

public final class Locations {
    /** Returns a, or with b a source that names both. */
    public static CharBuffer combine(CharBuffer a, CharBuffer b) {
        // A null b, or b the same object as a, leaves a unchanged.
        if (b == null || b == a) return a;
        if (a == null) return b;
        // a's file is kept and b's dropped; the names join as "a.txt, b.txt".
        return new CharBuffer(a.file, a.name + ", " + b.name);
    }
}
