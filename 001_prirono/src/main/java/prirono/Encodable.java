/*
 * Exposes content together with a way to write it as text.
 */
package prirono;

import prirono.io.AbstractTextAppender;

public interface Encodable
{
    Object getContent();

    void writeTo(final AbstractTextAppender p0);
}
