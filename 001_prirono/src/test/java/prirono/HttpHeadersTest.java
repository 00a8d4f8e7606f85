/*
 * Feeds HTTP text through HttpMessageReader from an OctoBuffer and checks the parsed request and
 * response headers and the body. The second constructor argument picks request parsing (true) or
 * response parsing (false). readBody returns the number of bytes read, or -1 once the body is used
 * up. Malformed start lines must raise CodecException.
 */
package prirono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import prirono.io.CodecException;
import prirono.io.OctoBuffer;

/** HTTP requests and responses parse as the tunnel's reader reads them off a channel. */
public class HttpHeadersTest {
    /**
     * Puts the text into a new OctoBuffer, which each reader takes as its input.
     */
    private static OctoBuffer bytes(String text) {
        OctoBuffer buffer = new OctoBuffer();
        buffer.writeString(text);
        return buffer;
    }

    @Test
    public void requestAndResponseHeadersParse() throws Exception {
        OctoBuffer in = bytes("GET /live/a.m3u8?x=1 HTTP/1.1\r\nHost: 127.0.0.1:9000\r\nContent-Length: 3\r\n\r\nabc");
        HttpMessageReader requests = new HttpMessageReader(in, true, 65536);
        HttpHeaders request = requests.readHeader(false);
        assertTrue(request instanceof HttpRequestHeader);
        assertEquals("127.0.0.1:9000", request.getHeader(HttpHeaderName.HOST));
        assertEquals(3, request.getContentLength());
        OctoBuffer body = new OctoBuffer();
        // Content-Length 3 bounds the body: this read returns 3 although 100 bytes are allowed,
        // and the next read returns -1.
        assertEquals(3, requests.readBody(body, 100));
        assertEquals("abc", new String(body.getBytes(), "UTF-8"));
        assertEquals(-1, requests.readBody(body, 100));

        HttpMessageReader responses = new HttpMessageReader(bytes("HTTP/1.1 404 Not Found\r\nContent-Type: text/plain\r\n\r\n"), false, 65536);
        HttpResponseHeader response = (HttpResponseHeader) responses.readHeader(false);
        assertEquals(404, response.getStatusCode());
        // The status line is everything after the protocol version, so reason text such as "Not
        // Found" stays in it.
        assertEquals("404 Not Found", response.getStatusLine());
        assertEquals("text/plain", response.getHeader(HttpHeaderName.CONTENT_TYPE));
        // Without the blank line that ends the header, readHeader returns null instead of a
        // partial header.
        assertNull(new HttpMessageReader(bytes("HTTP/1.1 200 OK\r\n"), false, 65536).readHeader(false));
    }

    @Test
    public void aBadHeaderIsAnError() {
        try {
            // A status code that is not a number raises CodecException.
            new HttpMessageReader(bytes("HTTP/1.1 abc OK\r\n\r\n"), false, 65536).readHeader(false);
            fail();
        } catch (CodecException expected) {
        }
        try {
            // A request line with a method but no path or version also raises CodecException.
            new HttpMessageReader(bytes("GET\r\n\r\n"), true, 65536).readHeader(false);
            fail();
        } catch (CodecException expected) {
        }
    }
}
