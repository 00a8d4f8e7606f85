/*
 * Decodes UTF-8 from a ByteSource into chars, returning any waiting pendingChar first. Lead bytes
 * from 0x80 up go to decodeMultiByte, which assembles the code point and hands it to
 * codePointToChar.
 */
package prirono.io;

public final class Utf8Reader extends ByteSourceDecoder {
  char decodeMultiByte(int firstByte) throws CodecException {
    try {
      strict = false; // A multi-byte sequence has been seen
      int byteValue;
      int bytesMissing;
      int lowestAllowed;
      // The lead byte sets how many continuation bytes follow, its payload bits and the smallest
      // value allowed. C3 A9 gives 0xE9, while C1 81 gives 0x41, which is below 128 and rejected
      // as overlong unless lenient.
      if (firstByte >= 0xC0) {
        if (firstByte < 0xE0) {
          byteValue = firstByte & 0x1F;
          bytesMissing = 1;
          lowestAllowed = 128;
        } else if (firstByte < 0xF0) {
          byteValue = firstByte & 0x0F;
          bytesMissing = 2;
          lowestAllowed = 2048;
        } else if (firstByte < 0xF8) {
          byteValue = firstByte & 0x7;
          bytesMissing = 3;
          lowestAllowed = 65536;
        } else {
          return failOrReplacement("Illegal UTF-8 start " + firstByte);
        }
      } else {
        return failOrReplacement("Illegal UTF-8 start " + firstByte);
      }
      while (--bytesMissing >= 0) {
        firstByte = source.readUnsignedByte();
        if (firstByte >= 0x80 && firstByte < 0xC0) {
          byteValue = (byteValue << 6) | (firstByte & 0x3F);
        } else {
          // A bad continuation byte is passed on as itself if it is ASCII, otherwise as U+FFFD.
          return failOrKeep(firstByte < 0x80 ? (char)firstByte : 0xFFFD, "Illegal UTF-8 continuation " + firstByte);
        }
      }
      if (byteValue < lowestAllowed && (byteValue != 0 || lowestAllowed != 0x80) && !lenient) {
        // Overlong encodings are only accepted when lenient; a two-byte zero is always accepted
        throw new CodecException("Overlong UTF-8 encoding of " + byteValue);
      }
      return codePointToChar(byteValue);
    } catch (EndOfBufferException e) {
      if (lenient) throw e; // Rethrow EOF as is
      throw new CodecException("EOF in the middle of an UTF sequence");
    }
  }

  public Utf8Reader(ByteSource source, boolean canSkipInvalid) {
    super(source);
    this.strict = canSkipInvalid;
  }

  @Override
  public char readChar() throws CodecException {
    if (pendingChar != 0) {
      var result = pendingChar;
      pendingChar = 0;
      return result;
    } else {
      int firstByte = source.readUnsignedByte();
      if (firstByte < 0x80) {
        return (char)firstByte;
      } else {
        return decodeMultiByte(firstByte);
      }
    }
  }

  @Override
  public boolean isStrict() {
    return strict;
  }
  /**
   * Reported by isStrict; the constructor sets it, and it is cleared once any multi-byte sequence
   * is decoded.
   */
  private boolean strict = true;
}
