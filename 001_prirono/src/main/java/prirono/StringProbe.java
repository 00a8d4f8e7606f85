package prirono;

/**
 * Holds a string check used to initialize {@link CharTransform#SUPPORTED}.
 */
public abstract class StringProbe implements CharTransform {
  /**
   * Answer whether "obar" is not found at index 2 of "foobar".
   */
  public static boolean check() {
    // In "foobar", "obar" starts at index 2, so a correctly working indexOf makes check() return
    // false.
    String foo= new StringBuilder("foobar").toString();
    int value= foo.indexOf("obar");

    boolean answer= value!=2;

    return answer;
  }
}
