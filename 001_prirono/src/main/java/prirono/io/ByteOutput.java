package prirono.io;

/** A {@link ByteWriter} for byte output. */
public interface ByteOutput extends ByteWriter {}
