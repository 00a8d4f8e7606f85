/*
 * Holds an HTTP request line (method, path and version), either parsed from raw bytes or set by
 * code. It writes the line back as METHOD PATH VERSION followed by CRLF.
 */
package prirono;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import prirono.io.AbstractTextAppender;
import prirono.io.InputStreamAdapter;
import java.io.InputStream;

public final class HttpRequestHeader extends HttpHeaders
{
    private String method;
    private String path;
    private String version;

    /**
     * Fields start at GET / HTTP/1.0 and are overwritten only by a successful parse. An I/O error
     * while reading the first line is rethrown as CodecFailure.
     */
    public HttpRequestHeader(final byte[] data) throws CodecFailure {
        super();
        method = "GET";
        path = "/";
        version = "HTTP/1.0";
        final InputStream wrap = InputStreamAdapter.wrap(new ByteArrayInputStream(data));
        try {
            parseRequestLine(readStartLine(wrap));
        }
        catch (final IOException ex) {
            throw new CodecFailure("Not a correct HttpRequestHeader: " + ex.getMessage());
        }
    }

    /**
     * Splits at the first space for the method and at the last space for the version, so the path
     * may contain spaces. "GET /a b HTTP/1.1" gives method GET, path "/a b" and version HTTP/1.1.
     * A line with a single space, such as "GET /", fails as missing protocol after method has
     * already been set.
     */
    private void parseRequestLine(final String anObject) throws CodecFailure {
        final String trim = anObject.trim();
        final int index = trim.indexOf(' ');
        if (index < 0) {
            throw new CodecFailure("The first http line is not valid: odd method: '" + anObject + "'");
        }
        // Interned, so equal method names share one String instance.
        method = trim.substring(0, index).trim().intern();
        final String trim2 = trim.substring(index).trim();
        final int lastIndex = trim2.lastIndexOf(' ');
        if (lastIndex < 0) {
            throw new CodecFailure("The first http line is not valid: Missing protocol: '" + anObject + "'");
        }
        path = trim2.substring(0, lastIndex).trim();
        version = trim2.substring(lastIndex).trim();
    }

    public HttpRequestHeader() {
        super();
        method = "GET";
        path = "/";
        version = "HTTP/1.0";
    }

    public void setPathFrom(final OctoUrl b) {
        path = b.getPath().getPathAndQuery();
    }

    /**
     * Returns only the version, not the whole request line.
     */
    @Override
    public String getStartLine() {
        return version;
    }

    @Override
    protected void writeStartLine(final AbstractTextAppender abstractTextAppender) {
        abstractTextAppender.appendString(method).appendChar(' ').appendString(path).appendChar(' ').appendString(version).appendString("\r\n");
    }
}
