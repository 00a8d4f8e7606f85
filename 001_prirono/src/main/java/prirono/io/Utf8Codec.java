/*
 * Encodes bytes as text using an alphabet of 2^n symbols with n bits per symbol, and decodes such
 * text back; the base64, hex and padless base64 instances share this one encoder and decoder. The
 * constructor builds a 128-entry reverse table and picks the padding block that encodeRange uses
 * to size its output. Static helpers parse separated hex bytes, undo percent escapes using the hex
 * table, and convert between strings and UTF-8 bytes, copying one byte per char when the text is
 * plain ASCII.
 */
package prirono.io;

import java.io.UnsupportedEncodingException;

import prirono.Assert;
import prirono.EngineLog;

public final class Utf8Codec {
  private final int bitsPerSymbol;

  private final int mask;
  private final char[] alphabet;
  /**
   * Indexed by ASCII code, this table holds each symbol's value or -1.
   */
  private final byte[] decodeTable;

  private final char padChar;
  /**
   * Output is rounded up to a multiple of this many symbols; 0 means no padding.
   */
  private final int padBlock;

  public static final Utf8Codec BASE64 = new Utf8Codec("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/", '=');

  public static final Utf8Codec HEX = new Utf8Codec("0123456789ABCDEF", '=');
  static {
    // Make decoding of hex case insensitive
    HEX.mapLowerCase();
  }

  public static final Utf8Codec BASE64_NAME = new Utf8Codec("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789.-", (char) 0xFFFF);

  /**
   * @param symbol Lexical symbol
   * @return Value that it corresponds to, or -1 if it was not a valid hex digit.
   */
  public static byte symbolValue(char symbol) {
    return symbol < HEX.decodeTable.length ? HEX.decodeTable[symbol] : -1;
  }

  public byte[] decodeSymbols(String encoded, boolean ignoreOther) throws CodecException {
    if (encoded == null) return null;
    int endIndex = encoded.indexOf(padChar);
    // Everything from the first pad char on is cut off. In strict mode only more pad chars may
    // follow it; with ignoreOther any non-symbol may follow, but never an alphabet symbol.
    if (endIndex >= 0) {
      // Only padding may follow the first pad character
      for (int i = endIndex + 1; i < encoded.length(); i++) {
        char padSymbol = encoded.charAt(i);
        if (ignoreOther ? (padSymbol < decodeTable.length && decodeTable[padSymbol] >= 0) : padSymbol != padChar)
        throw new CodecException("Found '" + padSymbol + "' after first '" + padChar + "' pading");
      }
      encoded = encoded.substring(0, endIndex);
    }

    // Upper bound that counts every remaining char as a symbol; ignored chars leave it too large,
    // and the array is trimmed at the end.
    var decoded = new byte[(encoded.length() * bitsPerSymbol) >> 3];
    int decodePos = 0;

    int pending = 0;
    int numberOfBits = 0;

    int symbolCount = 0;
    for (var i = 0; i < encoded.length(); i++) {
      char symbol = encoded.charAt(i);
      if (symbol < decodeTable.length && decodeTable[symbol] >= 0) {
        symbolCount++;
        // Shifted-out high bits are lost, but only the 8 bits above the remaining numberOfBits are
        // ever read; base64 QQ gives 010000 010000, the byte 0x41, and 4 spare bits.
        pending = (pending << bitsPerSymbol) | decodeTable[symbol];
        numberOfBits += bitsPerSymbol;
        if (numberOfBits >= 8) {
          numberOfBits -= 8;
          decoded[decodePos++] = (byte) (pending >> numberOfBits);
        }
      } else if (!ignoreOther) {
        throw new CodecException("Invalid character '" + symbol + "' in encoding");
      } // else ignore
    }
    // Spare bits amounting to a whole symbol mean that symbol produced no byte. Five base64
    // symbols give 30 bits, which is 3 bytes plus 6 spare bits, and are rejected; six give 4 bytes
    // plus 4 spare bits.
    if (numberOfBits >= bitsPerSymbol)
      throw new CodecException("A base" + (1 << bitsPerSymbol) + " sequence cannot have " + symbolCount + " symbols");
    if (decodePos != decoded.length) {
      var result = new byte[decodePos];
      System.arraycopy(decoded, 0, result, 0, decodePos);
      return result;
    } else return decoded;
  }

  public byte[] decode(String encoded) throws CodecException {
    return decodeSymbols(encoded, false);
  }

  /**
   * Parses a hex string whose bytes are separated by the given separator.
   *
   * @return the bytes, or null if a part is not a hex value in the range 0..255
   */
  public static byte[] parseHexBytes(String hex, char sep) {
    if (hex == null) return null;
    // Empty parts are dropped, so repeated separators are ignored; parseInt accepts a sign, and
    // the range check then rejects negative values. 0a:ff gives 0x0A, 0xFF.
    String[] bytes = CharsetCodec.split(hex, sep, false);
    byte[] result = new byte[bytes.length];
    for (int i = 0; i < bytes.length; i++) {
      int b;
      try {
        b = Integer.parseInt(bytes[i], 16);
      } catch (NumberFormatException e) {
        return null;
      }
      if (b >= 0 && b <= 255) {
        result[i] = (byte) b;
      } else return null;
    }
    return result;
  }

  public static byte[] parseColonHex(String hex) {
    return parseHexBytes(hex, ':');
  }

  private static String unescape(String encoded, char escapeChar) {
    if (encoded == null) return null;

    int startIndex = 0;
    var index = encoded.indexOf(escapeChar, startIndex);
    if (index < 0) return encoded;

    var result = new CharBuilder(encoded.length());
    var bytes = new OctoBuffer();
    do {
      result.appendSubstring(encoded, startIndex, index);
      bytes.clear();
      startIndex = index;
      // Collect consecutive escaped bytes
      while(true) {
        // A run ends at the first escape char that is not followed by two hex digits; byteValue
        // turns negative when either digit is invalid, because symbolValue returns -1.
        if (encoded.length() - startIndex >= 3 && encoded.charAt(startIndex) == escapeChar) {
          int byteValue = (symbolValue(encoded.charAt(startIndex + 1)) << 4) | symbolValue(encoded.charAt(startIndex + 2));
          if (byteValue >= 0) {
            bytes.writeByte(byteValue);
            startIndex += 3;
            continue;
          }
        }
        break;
      }
      try {
        // Each run of consecutive escaped bytes is decoded as one string. When an escape char has
        // no valid digits, the run is empty and that char is copied with the following text,
        // because the next search starts after it.
        result.appendString(bytes.readCharsetString(bytes.available(), "GUESS"));
      } catch (EndOfBufferException e) {
        throw new RuntimeException("Impossible case");
      }

      index = encoded.indexOf(escapeChar, startIndex + 1);
    } while (index >= 0);
    result.appendSubstring(encoded, startIndex, encoded.length());
    return result.toString();
  }

  public static String unescapePercent(String encoded) {
    return unescape(encoded, '%');
  }

  public static String toHex(byte[] bytes) {
    return bytes == null ? null : HEX.encodeRange(bytes, 0, bytes.length);
  }

  public static String encodeBase64(ReadableBuffer bytes) {
    return BASE64.encode(bytes);
  }

  public static String decodeUtf8(byte[] bytes) {
    return decodeUtf8(bytes, 0, bytes.length);
  }

  public static String decodeUtf8(byte[] bytes, int beginIndex, int length) {
    try {
      for (int i = beginIndex; i < beginIndex + length; i++) {
        // Only a byte at or above 0x80 needs UTF-8 decoding. Pure ASCII, and the failure path, use
        // the deprecated constructor, which widens each byte to a char with high byte 0.
        if (bytes[i] < 0) return new String(bytes, beginIndex, length, CharsetCodec.UTF8_CHARSET);
      }
    } catch (UnsupportedEncodingException e) {
      EngineLog.log(e, "Cannot convert string from " + CharsetCodec.UTF8_CHARSET, 5, "StringMisc");
    }

    return new String(bytes, 0, beginIndex, length);
  }

  public static byte[] toBytes(String string) {
    try {
      var length = string.length();
      for (int i = 0; i < length; i++) {
        // Plain ASCII is copied with the deprecated getBytes, which keeps the low byte of each
        // char; any char above 127 switches to UTF-8, and if that charset is unavailable the
        // platform default is used.
        if (string.charAt(i) > 127) return string.getBytes(CharsetCodec.UTF8_CHARSET);
      }
      var result = new byte[length];
      string.getBytes(0, length, result, 0);
      return result;
    } catch (UnsupportedEncodingException e) {
      EngineLog.log(e, "Cannot convert string to " + CharsetCodec.UTF8_CHARSET, 5, "StringMisc");
      return string.getBytes();
    }
  }

  public Utf8Codec(String validChars, char padChar) {
    bitsPerSymbol = BitUtil.highestBitIndex(validChars.length());
    mask = (1 << bitsPerSymbol) - 1;
    if (validChars.length() != (1 << bitsPerSymbol)) Assert.check(false, "prirono.util.misc.StringCodec.java(StringCodec.java:83)"); // Must have 2^n symbols
    alphabet = validChars.toCharArray();
    decodeTable = new byte[128];
    for (int i = 0; i < 128; i++) decodeTable[i] = -1;
    for (int i = 0; i < alphabet.length; i++) {
      var s = alphabet[i];
      // Rejects symbols at or above 128 and duplicate symbols, so each symbol decodes to exactly
      // one value.
      if (s >= decodeTable.length || decodeTable[s] != -1) Assert.check(false, "prirono.util.misc.StringCodec.java(StringCodec.java:91)");
      decodeTable[s] = (byte) i;
    }
    this.padChar = padChar;
    // A pad char of 0xFFFF means no padding; base64 pads to groups of 4 symbols (3 bytes), and
    // widths other than 1, 2, 4, 6 or 8 bits pad to 8 symbols.
    if (padChar == 0xFFFF) {
      padBlock = 0;
    } else if ((bitsPerSymbol & (bitsPerSymbol - 1)) == 0) {
      // One of 1, 2, 4, 8 bits per symbol encoding
      padBlock = 0;
    } else if (bitsPerSymbol == 6) {
      padBlock = 4;
    } else {
      padBlock = 8;
    }
  }

  public String encode(ReadableBuffer bytes) {
    if (bytes.isEmptyFlag()) {
      return encodeBytes(bytes.toBytes());
    } else {
      int startIndex = bytes.readUnsignedByte2();
      return encodeRange(bytes.getBytes(), startIndex, startIndex + bytes.readFlag());
    }
  }

  public String encodeBytes(byte[] bytes) {
    return bytes == null ? null : encodeRange(bytes, 0, bytes.length);
  }

  public String encodeRange(byte[] bytes, int startIndex, int endIndex) {
    if (startIndex < 0 || startIndex > endIndex || endIndex > bytes.length)
      throw new IllegalArgumentException("Illegal beginIndex or endIndex");

    // The bit count divided by bits per symbol, rounded up, then rounded up to a whole pad block;
    // one byte in base64 needs 2 symbols, padded to 4.
    int size = ((endIndex - startIndex) * 8 + (bitsPerSymbol - 1)) / bitsPerSymbol;
    if (padBlock != 0) {
      var mod = size % padBlock;
      if (mod != 0) size += padBlock - mod;
    }

    var chars = new char[size];
    int pending = 0;
    int numberOfBits = 0;
    int pos = -1;
    // Each byte adds 8 bits and every full symbol that fits is emitted; 0x41 in base64 emits Q and
    // keeps 2 bits.
    while (startIndex < endIndex) {
      pending = (pending << 8) | (bytes[startIndex++] & 255);
      numberOfBits += 8;
      do {
        chars[++pos] = alphabet[(pending >> (numberOfBits -= bitsPerSymbol)) & mask];
      } while (numberOfBits >= bitsPerSymbol);
    }

    if (numberOfBits != 0) {
      // Leftover bits are shifted up, with zero fill, into one last symbol; 0x41 gives a second Q,
      // and padding then makes QQ==.
      chars[++pos] = alphabet[(pending << (bitsPerSymbol - numberOfBits)) & mask];
    }

    while (++pos != chars.length) {
      chars[pos] = padChar;
    }
    return new String(chars);
  }

  private void mapLowerCase() {
    for (int i = (int)'a'; i <= (int)'z'; i++) {
      if (i < decodeTable.length && decodeTable[i] < 0) {
        // Gives each lowercase letter that is not in the alphabet the value of its uppercase
        // letter; for hex, only a to f gain values.
        decodeTable[i] = decodeTable[i - ((int)'a' - (int)'A')];
      }
    }
  }
}
