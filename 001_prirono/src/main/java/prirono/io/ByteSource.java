package prirono.io;

public interface ByteSource {
  public boolean hasMore();

  /**
   * Read one byte
   *
   * @return The data byte
   * @throws EndOfBufferException If EOF was reached
   */
  public int readUnsignedByte() throws EndOfBufferException;
}
