/*
 * Adapts any InputStream to the BaseInputStream type by forwarding each call unchanged to the
 * wrapped stream, so marks, skips, end-of-stream results and IOExceptions are exactly those of the
 * wrapped stream.
 */
package prirono.io;

import java.io.IOException;
import java.io.InputStream;

/** Wraps up an input stream and returns its bytes. */
public final class InputStreamAdapter extends BaseInputStream {
    private final InputStream stream;

    /**
     * This is the only way to build an adapter, since the constructor is private; a null stream is
     * accepted here and fails with NullPointerException on first use.
     */
    public static BaseInputStream wrap(InputStream stream) {
        return new InputStreamAdapter(stream);
    }

    private InputStreamAdapter(InputStream ist) {
        this.stream = ist;
    }

    @Override
    public int available() throws IOException {
        return stream.available();
    }

    @Override
    public void mark(int readLimit) {
        stream.mark(readLimit);
    }

    @Override
    public boolean markSupported() {
        return stream.markSupported();
    }

    @Override
    public int read() throws IOException {
        return stream.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return stream.read(b, off, len);
    }

    @Override
    public void reset() throws IOException {
        stream.reset();
    }

    @Override
    public long skip(long n) throws IOException {
        return stream.skip(n);
    }

    @Override
    public void close() throws IOException {
        // Closing the adapter also closes the wrapped stream.
        stream.close();
    }
}
