/*
 * Case conversion, code point to string conversion, and trimming chars from the end. The case
 * methods scan until they find the first char that changes. Only then do they copy the unchanged
 * prefix into a CharBuilder and map the rest, so a string already in the wanted case comes back as
 * the same instance.
 */
package prirono.io;

public class StringUtil {
  /**
   * All uppercase; returns the same string if nothing changes
   */
  public static String toUpperCase(String string) {
    var length = string.length();
    for (var i = 0; i < length; i++) {
      char value = string.charAt(i);
      // Mapping goes one UTF-16 char at a time through Character, so the length never changes,
      // unlike String.toUpperCase.
      char upperCased = Character.toUpperCase(value);
      if (upperCased != value) {
        var builder = new CharBuilder(length);
        if (i > 0) builder.appendSubstring(string, 0, i);
        builder.appendCharRaw(upperCased);
        i++; // Process the rest
        while (i < length) {
          builder.appendCharRaw(Character.toUpperCase(string.charAt(i)));
          i++;
        }
        string = builder.toString();
        break; // Done
      }
    }
    return string;
  }

  /**
   * All lowercase; returns the same string if nothing changes
   */
  public static String toLowerCase(String string) {
    var length = string.length();
    for (var i = 0; i < length; i++) {
      char value = string.charAt(i);
      char lowerCased = Character.toLowerCase(value);
      if (lowerCased != value) {
        var builder = new CharBuilder(length);
        if (i > 0) builder.appendSubstring(string, 0, i);
        builder.appendCharRaw(lowerCased);
        i++; // Process the rest
        while (i < length) {
          builder.appendCharRaw(Character.toLowerCase(string.charAt(i)));
          i++;
        }
        string = builder.toString();
        break; // Done
      }
    }
    return string;
  }

  public static String fromCodePoint(int codePoint) {
    // Code points above the BMP need a surrogate pair, which appendCodePointChecked builds.
    return codePoint <= 0xFFFF ? String.valueOf((char)codePoint) : 
            new CharBuilder(2).appendCodePointChecked(codePoint).toString();
  }

  public static String dropLast(String string, int dropLast) {
    int logLength = string.length();
    // Drops up to dropLast chars; asking to drop the whole length or more gives an empty string.
    return logLength <= dropLast ? "" : string.substring(0, logLength - dropLast);
  }

  public static String removeLastChar(String string) {
    return dropLast(string, 1);
  }
}
