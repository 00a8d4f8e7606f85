package prirono.io;

/**
   Base for text sinks that accept chars, strings, numbers and
   text-appendable objects.
*/

public abstract class AbstractTextAppender
{
    /**
     * Every default append below funnels through this method.
     */
    protected abstract AbstractTextAppender appendRaw   (String  str);
    public    abstract AbstractTextAppender appendChar  (char ch);

    protected                void     ensureCapacity (int ecap)        {}
    /**
     * A null string is appended as the literal "(null)".
     */
    public    AbstractTextAppender appendString   (String str)     { return appendRaw(str == null ? "(null)" : str); }
    public    AbstractTextAppender appendInt      (int    val)     { return appendRaw(String.valueOf(val)); }
    public    AbstractTextAppender appendSubstring(String str, int start, int end) { return appendRaw(str.substring(start, end)); }

    public AbstractTextAppender appendRepeated(char ch, int count)
    {
        ensureCapacity(count);
        for (int i = 0; i < count; i++) { appendChar(ch); }

        return this;
    }

        /**
         * Copies len chars starting at start into a new String before appending them.
         */
        public AbstractTextAppender appendChars(char[] ca, int start, int len)
        {
            return appendRaw(new String(ca, start, len));
        }

        /** Appender-specific override for a long value.

                Default behaviour does a bounds check on casting the long to an int, and appends the
                value as an int if possible, using the given appender's implementation. Otherwise
                it calls the long's String.valueOf and passes the result to the appender's appendRaw
                method.

                Subclasses may want to overload this method where a more efficient implementation
                is possible.

                @param  lng long value

                @return appender with long value appended
        */
        public AbstractTextAppender appendLong(final long lng)
        {
            int val = (int) lng;
            // Values that fit in an int take the int path, which subclasses may override with a
            // faster writer.
            return (lng == val) ? appendInt(val) : appendRaw(String.valueOf(lng));
        }

        /** Appends the given object by letting it write itself to this appender.

                If the appendable object is null, appendRaw appends the literal string "(null)".

                @param appendable  object to append

                @return appender with representation appended
        */
        public final AbstractTextAppender appendTo(TextAppendable appendable)
        {
            // Returns this in both branches, since appendRaw returns the appender itself.
            AbstractTextAppender retVal = this;

            if (appendable==null) {
                retVal = appendRaw("(null)");
            } else {
                appendable.appendTo(this);
            }

            return retVal;
        }

    /**
     * Objects that can write themselves do so; all others, null included, go through
     * String.valueOf.
     */
    public                 AbstractTextAppender appendObject    (Object o)       { return (o instanceof TextAppendable) ? appendTo((TextAppendable) o) : appendRaw(String.valueOf(o)); }
    public AbstractTextAppender appendCodePoint(int unichar)
    {
        // Code points above the 16-bit range need a surrogate pair, so they go through a string.
        if (unichar>0xFFFF) appendRaw(StringUtil.fromCodePoint(unichar)); else appendChar((char) unichar);
        return this;
    }
}
