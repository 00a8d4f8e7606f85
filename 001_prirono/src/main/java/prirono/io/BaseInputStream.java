/*
 * Adapts InputStream so subclasses implement only the ranged read, which the single-byte read,
 * whole-array read and skip all go through.
 */
package prirono.io;

import java.io.IOException;
import java.io.InputStream;

public abstract class BaseInputStream extends InputStream {
  @Override
  public int read() throws IOException {
    var oneByte = new byte[1];
    return (read(oneByte, 0, 1) < 0) ? -1 : (oneByte[0] & 0xFF);
  }

  @Override
  public final int read(byte[] bytes) throws IOException {
    return read(bytes, 0, bytes.length);
  }

  @Override
  public abstract int read(byte[] bytes, int beginIndex, int endIndex) throws IOException;

  @Override
  public long skip(long count) throws IOException {
    long total = 0;
    if (count > 0) {
      var bytes = new byte[count < 32000 ? (int) count : 32000];
      // Skips with a single ranged read into a scratch buffer of at most 32000 bytes, so fewer
      // than count may be skipped; an end-of-stream -1 counts as 0.
      total += Math.max(0, read(bytes, 0, bytes.length));
    }
    return total;
  }
}
