/*
 * Char source over a String: readChar returns the chars in order and throws EndOfBufferException
 * once all are consumed, which isAtEnd reports beforehand.
 */
package prirono.io;

public final class StringCharReader extends CharDecoder {
  private final String text;
  private final int length;
  private int position;

  @Override
  public char readChar() throws EndOfBufferException {
    if (position >= length) throw new EndOfBufferException();
    return text.charAt(position++);
  }

  @Override
  public boolean isAtEnd() {
    return position >= length;
  }

  public StringCharReader(String text) {
    this.text = text;
    this.length = text.length();
    this.position = 0;
  }
}
