/*
 * Encodes appended text as UTF-8 into the wrapped OctoBuffer. Single chars and code points go
 * through writeUtf8Char, with a one-byte shortcut below 128, and strings go to the buffer's
 * writeString. writeTo and toString both read back from that same buffer.
 */
package prirono.io;

/**
 * A character-oriented appender that writes UTF-8 into a buffer
 */


public final class Utf8Appender extends AbstractTextAppender implements Writable
{
    /**
     * All output lands in this buffer, and callers can read it directly because it is public.
     */
    public final OctoBuffer sink;

    /**
     * Encodes the given character code value into the given byte buffer
     *
     * @param   dest        destination buffer
     * @param   unichar     unicode character value
     */
    public static void writeUtf8Char (  OctoBuffer dest, int unichar)
    {
        // Each wider range adds one more continuation byte of six bits marked with 0x80. For
        // example, U+20AC gives 0xE2, then 0x82, then 0xAC.
        if (unichar >             0x7F  )
        {
            if (unichar >             0x7FF  )
            {
                if (unichar >           0xFFFF  )
                {
                    dest.writeByte(         0xF0            + (unichar >> 18));
                    dest.writeByte(((unichar >> 12) &  63|       0x80));
                }
                else
                    dest.writeByte(0xE0             + (unichar >> 12));

                dest.writeByte(   ((unichar >>  6) &  63|       0x80));
            }
            else
                dest.writeByte(0xC0                 + (unichar >>  6));

            dest.writeByte  ( (unichar &  63)       | 0x80);
        }
        else
            dest.writeByte(unichar);
    }

    @Override
    public int writeTo(ByteWriter   dest) { return sink.writeTo(dest);                    }
    @Override
    public AbstractTextAppender appendChar(char    ch)    {if (ch<128) sink.writeByte(ch); else writeUtf8Char(sink, ch); return this;}
    @Override
    public AbstractTextAppender appendCodePoint (int c)   { writeUtf8Char(sink, c); return this; }
    @Override
    public String  toString() { return sink.toUtf8String(); }



    public Utf8Appender(     OctoBuffer sink) { this.sink = sink; }

    /**
     * The inherited appendRepeated passes its count here, so the buffer is sized before the
     * per-char loop runs.
     */
    @Override
    protected void   ensureCapacity     (int cap)    { sink.ensureCapacity(cap); }
    @Override
    protected AbstractTextAppender appendRaw(String textString) {sink.writeString(textString); return this;}
}
