package prirono.io;

/**
 * Hashing utils
 */
public final class HashMix {
  public static int mix(long key) {
    // key ^ -1 is ~key, so this is (key << 18) - key - 1.
    key = (key ^ 0xffffffffffffffffL) + (key << 18);
    key ^= (key >>> 31);
    key += (key << 2) + (key << 4);
    key ^= (key >>> 11);
    key += (key << 6);
    key ^= (key >>> 22);
    // Only the low 32 bits of the mixed value are kept.
    return (int) key;
  }

  public static int hashInts(int t0, int t1) {
    long combined = (((long) t0) & 0xffffffffL) | (((long) t1) << 32);
    return mix(combined);
  }

  /**
   * Calculate hash of two variable
   * @param t0 the first object or null
   * @param t1 the second object or null
   * @return A hash value
   */
  public static int hashPair(Object t0, Object t1) {
    // A null object counts as hash 0.
    return hashInts(t0 == null ? 0 : t0.hashCode(), t1 == null ? 0 : t1.hashCode());
  }
}
