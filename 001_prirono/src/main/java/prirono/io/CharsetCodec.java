/*
 * Static text helpers: guessing the charset of a byte range, hex dumps, digit grouping and SI
 * suffixes, substring replacement, Java-style quoting, joining arrays, maps and lists into text,
 * and splitting. Most build their result in a CharBuilder. Quoting relies on isPrintable to decide
 * which chars stay literal, and decodeGuessed passes the answer of guessCharset on to the Charset
 * lookup.
 */
package prirono.io;

import prirono.platform.Diagnostics;
import prirono.collections.ObjectMap;
import prirono.collections.RingList;

/**
 * Static String methods
 */
public final class CharsetCodec extends StringUtil {
  public static final String UTF8_CHARSET = Diagnostics.passThrough("UTF8");

  /**
   * Create a String representing the bytes in the given range.
   */
  public static String hexDump(byte[] value, int beginIndex, int length) {
    if (value != null) {
      // Capacity allows up to two hex digits plus a comma per byte, plus the braces; bytes print
      // as unsigned lowercase hex without leading zeros, so 0x0A and 0xFF give {a,ff}.
      var builder = new CharBuilder(length * 3 + 2);
      var endIndex = beginIndex + length;
      builder.appendCharRaw('{');
      for (int i = beginIndex; i < endIndex; i++) {
        if (i != beginIndex) builder.appendCharRaw(',');
        builder.appendString(Integer.toHexString(value[i] & 255));
      }
      builder.appendCharRaw('}');
      return builder.toString();
    } else return "(null)";
  }

  /**
   * Walks the range as UTF-8, counting how many continuation bytes the last lead byte still
   * expects; a byte out of place, or a lead byte from 0xF5 up, stops the walk. The result is UTF8
   * only if every byte was consumed and no sequence was left open, so C3 A9 passes while a lone A9
   * or a trailing C3 does not.
   */
  public static String guessCharset(byte[] bytes, int beginIndex, int length) {
    int remaining = 0;
    int offset = beginIndex;
    int pending = 0;
    while (remaining < length) {
      if (offset >= bytes.length) offset = 0;
      int data = bytes[offset] & 0xFF;

      if (data < 0x80) {
        // One-byte character
        if (pending != 0) break;
      } else if (data < 0xC0) {
        // Continuation byte
        if (pending == 0) break;
        pending--;
      } else if (data < 0xE0) {
        // Start of a 2-byte character
        if (pending != 0) break;
        pending = 1;
      } else if (data < 0xF0) {
        // Start of a 3-byte character
        if (pending != 0) break;
        pending = 2;
      } else {
        // Start of a 4-byte character
        if (data >= 0xF5 || pending != 0) break;
        pending = 3;
      }
      remaining++;
      offset++;
    }

    if (remaining == length && pending == 0) {
      return "UTF8";
    } else {
      // Any byte 0x80..0x9F means Cp1252
      remaining = 0;
      while (remaining < length) {
        if (beginIndex >= bytes.length) beginIndex = 0;
        // As signed bytes, 0x80..0x9F are -128..-97, so a value below -96 selects exactly that
        // range.
        if (bytes[beginIndex] < -96) return "Cp1252";
        remaining++;
        beginIndex++;
      }
      return "8859_1";
    }
  }

  static String groupDigits(String value, char groupSymbol) {
    var result = new CharBuilder(value.length() * 4 / 3 + 1);
    if (value.startsWith("-")) {
      result.appendCharRaw('-');
      value = value.substring(1);
    }
    int length = value.length();
    if (length > 3) {
      int startPos = 0;
      // The first group holds one to three digits and every later group holds three; 1234567 gives
      // stopPos 1, so the output is 1'234'567 with the quote symbol.
      var stopPos = ((length - 1) % 3) + 1;
      while (stopPos <= length) {
        if (startPos != 0) result.appendCharRaw(groupSymbol);
        result.appendSubstring(value, startPos, stopPos);
        startPos = stopPos;
        stopPos += 3;
      }
      return result.toString();
    } else {
      return result.appendString(value).toString();
    }
  }

  public static String formatGrouped(long value, char groupSymbol) {
    var original = Long.toString(value);
    // Values of at most three digits need no grouping, so the plain text is returned.
    if (value > -1000 && value < 1000) return original;
    return CharsetCodec.groupDigits(original, groupSymbol);
  }

  public static String formatGrouped(int value, char groupSymbol) {
    var original = Integer.toString(value);
    if (value > -1000 && value < 1000) return original;
    return CharsetCodec.groupDigits(original, groupSymbol);
  }

  /**
   * Formats a number so it is easier to read
   */
  public static String formatInt(int value) {
    return formatGrouped(value, '\'');
  }

  public static String formatLong(long value) {
    return formatGrouped(value, '\'');
  }

  /**
   * Formats a value with an SI suffix for trailing groups of thousands
   */
  public static String formatSi(long value) {
    byte eTag = 0;
    // Strips trailing groups of three zeros while the value still has at least five digits,
    // counting them in eTag: 5000000 becomes 500 k and 25000 becomes 25 k, but 1000 stays 1'000
    // because it has only four digits.
    while ((value >= 10000 || value <= -10000) && (value % 1000 == 0)) {
      value /= 1000;
      eTag++;
    }
    var result = formatLong(value);
    // Index 0 of the suffix string is never reached, because eTag is at least 1 on that path.
    return eTag > 0 ? result + " " + ".kMGTPEZY".charAt(eTag) : result;
  }

  /**
   * Replace all occurrences of a string in another by a third
   *
   * @param input Input string
   * @param match Non-empty string to replace
   * @param replacement Replacement string
   * @return The string with all replacement performed
   */
  public static String replace(String input, String match, String replacement) {
    var builder = new CharBuilder(input.length());
    var matchLength = match.length(); // Fail fast
    // Copies the text between matches and then the replacement, and resumes the search right after
    // each match, so replaced text is never rescanned; with no match, the input instance itself is
    // returned.
    var matchIndex = input.indexOf(match, 0);
    if (matchIndex != -1) {
      var lastMatch = 0;
      do {
        builder.appendSubstring(input, lastMatch, matchIndex);
        builder.appendString(replacement);
        lastMatch = matchIndex + matchLength;
        matchIndex = input.indexOf(match, lastMatch);
      } while (matchIndex != -1);
      builder.appendSubstring(input, lastMatch, input.length());
      input = builder.toString();
    }
    return input;
  }

  public static boolean isPrintable(int value) {
    boolean printable = true;
    // This also makes the C1 controls and 0xA0 unprintable.
    if (value <= 0xA0) {
      if (value < 0x20 || value >= 0x7F) printable = false; // Allowed: space till ~
    } else if ((value | 0x0F) == 0xFFFF) {
      printable = false;
    } else {
      // Turns the general category into one bit so a single AND tests it against NOT_PRINTABLES;
      // non-spacing marks count as printable only below 0xF000.
      int typeBit = 1 << Character.getType(value);
      if (typeBit == (1 << Character.NON_SPACING_MARK)) {
        if (value >= 0xF000) printable = false;
      } else if ((typeBit & NOT_PRINTABLES) != 0) {
        printable = false;
      }
    }
    return printable;
  }

  // Unassigned, space/line/paragraph separators, control, format, private use and surrogates
  private static final int NOT_PRINTABLES = 0xDF001;

  public static String quoteChar(char value) {
    return quoteWith('\'', String.valueOf(value), false);
  }

  public static String quote(String string) {
    return quoteWith('"', string, false);
  }

  /**
   * Escapes tab, newline, carriage return, the quote char and backslash with a backslash, and
   * keeps printable ASCII below 0x7F as is. Every other char becomes a backslash, u and four
   * lowercase hex digits, so é (0xE9) gives u00e9 after the backslash. With allowNonLiterals,
   * printable non-ASCII chars stay literal, and a high surrogate whose full code point is
   * printable is copied as a pair.
   */
  private static String quoteWith(char quoteChar, String string, boolean allowNonLiterals) {
    var result = new CharBuilder();
    result.appendCharRaw(quoteChar);
    string: for (int i = 0; i < string.length(); i++) {
      char value = string.charAt(i);
      if (value == '\t') {
        result.appendString("\\t");
      } else if (value == '\n') {
        result.appendString("\\n");
      } else if (value == '\r') {
        result.appendString("\\r");
      } else if (value == quoteChar || value == '\\') {
        result.appendCharRaw('\\').appendCharRaw(value);
      } else if ((allowNonLiterals || value < 0x7F) && isPrintable(value)) {
        result.appendCharRaw(value);
      } else {
        // A high surrogate may start a printable code point
        if (allowNonLiterals && Character.isHighSurrogate(value)) {
          int codePoint = string.codePointAt(i);
          if (isPrintable(codePoint)) {
            result.appendCodePointChecked(codePoint);
            // Skips the low surrogate that codePointAt has already consumed.
            i++;
            continue string;
          }
        }
        result.appendString("\\u");
        // Emits the four nibbles of the UTF-16 unit, highest first.
        for (int byt = 12; byt >= 0; byt -= 4) {
          result.appendCharRaw(Character.forDigit((value >> byt) & 15, 16));
        }
      }
    }
    result.appendCharRaw(quoteChar);
    return result.toString();
  }

  public static String formatArray(Object[] value) {
    return value == null ? "(null)" : joinObjects(value, 0, value.length);
  }

  public static String formatMap(ObjectMap value, boolean multiline) {
    return joinMap(value, multiline ? "\n" : ", ");
  }

  public static String formatList(RingList value) {
    return joinList(value, ',');
  }

  public static String joinObjects(Object[] objects, int beginIndex, int length) {
    return joinObjects(objects, beginIndex, length, ',');
  }

  /**
   * Joins the objects in the given range inside braces, separated by delim
   */
  public static String joinObjects(Object[] objects, int beginIndex, int length, char delim) {
    if (objects == null) return "(null)";
    var builder = new CharBuilder();
    int end = beginIndex + length;
    builder.appendCharRaw('{');
    for (int i = beginIndex; i < end; i++) {
      if (i != beginIndex) builder.appendCharRaw(delim);
      builder.appendObject(objects[i]);
    }
    builder.appendCharRaw('}');
    return builder.toString();
  }

  /**
   * Joins the map entries as key=value, separated by delim
   */
  public static String joinMap(@SuppressWarnings("rawtypes") ObjectMap value, String delim) {
    // No braces here; the delimiter goes only between entries, because hasNext is checked after
    // each entry is appended.
    var iter = value.entryIterator();
    var builder = new CharBuilder();
    while (iter.hasNext()) {
      var key = iter.nextKey();
      var mapping = iter.currentValue();
      builder.appendObject(key).appendChar('=').appendObject(mapping);
      if (iter.hasNext()) builder.appendString(delim);
    }
    return builder.toString();
  }

  public static String joinList(RingList value, char delim) {
    if (value == null) return "(null)";
    var builder = new CharBuilder();
    builder.appendCharRaw('{');
    for (int i = 0; i < value.size(); i++) {
      if (i != 0) builder.appendCharRaw(delim);
      builder.appendObject(value.getAt(i));
    }
    builder.appendCharRaw('}');
    return builder.toString();
  }

  public static String join(String[] parts, char delim) {
    // A single part is returned as the same instance. Otherwise the exact length is precomputed,
    // one delimiter fewer than parts plus all part lengths, so the chars are copied once into a
    // fixed array; a and bc joined with a comma give length 4, a,bc.
    if (parts.length == 0) return "";
    if (parts.length == 1) return parts[0];
    int length = parts.length - 1;
    for (int i = 0; i < parts.length; i++) {
      length += parts[i].length();
    }
    var buffer = new char[length];
    int bufferIndex = 0;
    for (int i = 0; i < parts.length; i++) {
      if (i != 0) {
        buffer[bufferIndex] = delim;
        bufferIndex++;
      }
      var length2 = parts[i].length();
      parts[i].getChars(0, length2, buffer, bufferIndex);
      bufferIndex += length2;
    }
    return new String(buffer);
  }

  public static String capitalize(String string) {
    // Only the first char is uppercased and the rest is lowercased, so mIXED gives Mixed.
    return string.length() == 0 ? string : Character.toUpperCase(string.charAt(0)) + CharsetCodec.toLowerCase(string.substring(1));
  }

  /**
   * Returns the string up to its first newline character; null is returned as null
   */
  public static String firstLine(String string) {
    if (string == null) return null;
    int index = string.indexOf('\n');
    if (index >= 0) string = string.substring(0, index);
    return string;
  }

  /**
   * Splits a string at each occurrence of splitter
   *
   * @param keepEmpty whether empty parts are included
   */
  public static String[] split(String string, char splitter, boolean keepEmpty) {
    // Both passes scan the same way: the first counts parts to size the array and the second fills
    // it. The loop runs while i <= length, so the part after a trailing splitter is seen. With
    // keepEmpty, a,,b gives a, an empty part and b, and an empty string gives one empty part;
    // without it, empty parts are dropped and an empty string gives none.
    int length = string.length();
    int count = 0;
    for (int i = 0; i <= length; ) {
      int j = string.indexOf(splitter, i);
      if (j < 0) j = length;
      if (keepEmpty || j > i) count++;
      i = j + 1; // Skip the splitter
    }
    var result = new String[count];
    count = 0;
    for (int i = 0; i <= length; ) {
      int j = string.indexOf(splitter, i);
      if (j < 0) j = length;
      if (keepEmpty || j > i) result[count++] = string.substring(i, j);
      i = j + 1; // Skip the splitter
    }
    return result;
  }

  public static boolean isAscii(String string) {
    for (int i = 0; i < string.length(); i++) {
      if (string.charAt(i) > 127) return false;
    }
    return true;
  }

  /** Decodes the range with the charset that guessCharset names for it. */
  public static String decodeGuessed(byte[] bytes, int beginIndex, int length) {
    // CharsetNames.canonical converts the guessed name before Charset.forName looks it up.
    return new String(bytes, beginIndex, length, java.nio.charset.Charset.forName(prirono.text.CharsetNames.canonical(guessCharset(bytes, beginIndex, length))));
  }
}
