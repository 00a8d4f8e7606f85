package prirono.io;

/** Wraps up a ByteInput as an InputStream. Returns -1 from {@link #read()}
 * when the input throws a EndOfBufferException. */
public final class ByteInputStream extends BaseInputStream {
    private final ByteInput input;

    /**
     * Create a new InputStream reading from the given input.
     */
    public ByteInputStream(ByteInput input) {
        this.input = input;
    }

    @Override
    public int available() {
        return input.available();
    }

    @Override
    public boolean markSupported() {
        return input.markSupported();
    }

    @Override
    public void mark(int readLimit) {
        // readLimit is ignored, since ByteInput.mark takes no limit.
        input.mark();
    }

    @Override
    public void reset() {
        input.reset();
    }

    @Override
    public int read(byte[] buf, int offs, int len) {
        return input.read(buf, offs, len);
    }

    @Override
    public long skip(long n) {
        return input.skipLong(n);
    }

    @Override
    public int read() {
        try {
            return input.readUnsignedByte();
        }
        catch(EndOfBufferException e) {
            // A EndOfBufferException shows up as end of stream (-1), so other read errors are hidden too.
            return -1;
        }
    }
}
