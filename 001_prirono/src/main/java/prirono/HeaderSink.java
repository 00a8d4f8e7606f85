/*
 * Receives header name-value pairs and may reject them with a CodecException.
 */
package prirono;

import prirono.io.CodecException;

public interface HeaderSink
{
    void addHeader(final String p0, final String p1) throws CodecException;
}
