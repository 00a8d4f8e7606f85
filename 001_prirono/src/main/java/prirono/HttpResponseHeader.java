/*
 * Holds an HTTP status line (protocol, numeric code and message), parsed from raw bytes or left at
 * the default HTTP/1.0 500 Internal Server Error. It writes the line back as PROTOCOL CODE MESSAGE
 * followed by CRLF.
 */
package prirono;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import prirono.io.AbstractTextAppender;
import prirono.io.InputStreamAdapter;
import java.io.InputStream;

public final class HttpResponseHeader extends HttpHeaders
{
    private String protocol;
    private int statusCode;
    private String message;

    public HttpResponseHeader(final byte[] data) throws CodecFailure {
        super();
        protocol = "HTTP/1.0";
        statusCode = 500;
        message = "Internal Server Error";
        final InputStream wrap = InputStreamAdapter.wrap(new ByteArrayInputStream(data));
        try {
            this.parseStatusLine(readStartLine(wrap));
        }
        catch (final IOException ex) {
            throw new CodecFailure("Not a correct HttpResponseHeader: " + ex.getMessage());
        }
    }

    /**
     * The protocol ends at the first space, and the remainder splits at its own first space into
     * code and message. "HTTP/1.1 404 Not Found" gives HTTP/1.1, 404 and "Not Found".
     */
    private void parseStatusLine(final String str) throws CodecFailure {
        final int index = str.indexOf(32);
        if (index < 0) {
            throw new CodecFailure("The first http line is not valid: odd protocol: " + str);
        }
        protocol = str.substring(0, index).trim();
        final String trim = str.substring(index).trim();
        int index2 = trim.indexOf(32);
        if (index2 < 0) {
            // Accept a bare three-digit status code without a message.
            if (str.trim().length() != this.protocol.length() + 1 + 3) {
                throw new CodecFailure("The first http line is not valid: Missing message in: " + str);
            }
            EngineLog.logInfo("Missing space before message in response http line: " + str, 15, "HttpResponse");
            // For example, "HTTP/1.1 200" is 12 characters (8 + 1 + 3), so it is accepted and the
            // whole remainder becomes the code.
            index2 = trim.length();
        }
        final String trim2 = trim.substring(0, index2).trim();
        // A non-numeric code surfaces as a CodecFailure rather than a NumberFormatException.
        try {
            statusCode = Integer.parseInt(trim2);
        }
        catch (final NumberFormatException ex2) {
            throw new CodecFailure("The first Http line is not valid: parse error at code number: " + str);
        }
        message = trim.substring(index2).trim();
        // An empty message, as in the bare-code case, is filled in from HttpUtil.statusText for
        // the code.
        if (this.message.length() == 0) {
            this.message = HttpUtil.statusText(statusCode);
        }
    }

    public void setProtocol(final String protocol) {
        this.protocol = protocol;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Code and message only, without the protocol, for example "404 Not Found".
     */
    public String getStatusLine() {
        return statusCode + " " + message;
    }

    @Override
    public String getStartLine() {
        return protocol;
    }

    @Override
    protected void writeStartLine(final AbstractTextAppender abstractTextAppender) {
        abstractTextAppender.appendString(protocol).appendChar(' ').appendInt(statusCode).appendChar(' ').appendString(message).appendString("\r\n");
    }
}
