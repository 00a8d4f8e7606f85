package prirono.io;

import java.util.NoSuchElementException;

/**
    A char appender; the char builder keeps a private array of chars (char[])
    long enough to hold any initial value passed into the builder.

    <p/>If the builder needs to expand this array, it copies the chars into
    a new char[] via System.arraycopy.

    <p/>A CharBuilder can also trim its contents or insert another builder's
    contents in place.
*/

public final class CharBuilder extends AbstractTextAppender implements TextAppendable
{
    private char[] chars;
    private int    length;

    public CharBuilder(int hint) {chars = new char[hint]; length = 0;}
    /**
     * The array starts exactly as long as the string, so appending it needs no growth.
     */
    public CharBuilder(String str) { if (str==null) str = "(null)"; chars = new char[str.length()]; appendString(str);}
    public CharBuilder(               ) { this (16); }

    public void      clear    (        ) { setLength(0); }
    public boolean   isEmpty  (        ) { return length == 0; }
    public CharBuilder trimAll  (        ) { return trimFrom (0); }

    public CharBuilder trimFrom (int from)
    {
        while (length>from && chars[length-1] <= ' ') length--;
        if (length>from)
        {
            // This loop stops at a non-blank char, since one is left after the trailing trim.
            int to; for(to = from; chars[to] <= ' '; to++) ;
            // Shifts the rest left over the leading blanks.
            if (to   > from) {System.arraycopy(chars, to, chars, from, length - to); length-= (to - from);}
        }
        return this;
    }

    /** Inserts the contents of the given builder at the given index. */
    public CharBuilder insert(int at, CharBuilder text)
    {
        final int n = text.length;
        if (n != 0)
        {
            ensureCapacity(n);
            // Opens a gap of n chars at at before copying the text in; at must lie in 0..length.
            System.arraycopy(chars, at, chars, at + n, length - at);
            System.arraycopy(text.chars, 0, chars, at, n);
            length += n;
        }
        return this;
    }

    /** Inserts the contents of the given builder after every occurrence of the given char. */
    public CharBuilder insertAfterEach(char c, CharBuilder text)
    {
        final int n = text.length();
        if (n == 0) return this;

        int count = 0;
        for (int i = 0; i < length; i++) { if (chars[i] == c) count++; }
        if (count == 0) return this;

        final int extra = n * count;
        ensureCapacity(extra);

        // work backwards so every char is moved only once
        int to = length + extra - 1;
        for (int from = length - 1; from >= 0; from--)
        {
            final char ch = chars[from];
            if (ch != c) { chars[to--] = ch; continue; }
            final int start = to - n;
            for (int k = 0; k < n; k++) { chars[start + k + 1] = text.chars[k]; }
            // The matched char stays in place and the text goes right after it.
            chars[start] = c;
            to = start - 1;
        }
        length += extra;
        return this;
    }

    public int      length  (        ) { return length; }
    public void      setLength(int len)
    {
        if (len <= length) { length = len; }
        else
        {
            ensureCapacity(len - length);
            // Growth fills the new positions with zero chars.
            while (length < len) { chars[length++] = 0; }
        }
    }

    public void      setCharAt(int atIndex, char ch)
    {
        if (atIndex >= length) throw new IndexOutOfBoundsException();
        chars[atIndex] = ch;
    }

    public char      lastChar(        )
    {
        if (length == 0) throw new NoSuchElementException();
        return      chars[length - 1];
    }

    public CharBuilder truncate (int len)
    {
        if (len < 0) throw new IllegalArgumentException();
        // Removes len chars from the end, and clears the builder when len reaches the length.
        if (len >= length) { length = 0; }
        else
        {
            length -= len;
        }
        return this;
    }

    @Override
    protected void   ensureCapacity(int required)
    {
        if (chars.length < length + required)
        {
            // Grows by half, or to the requested size plus one if larger.
            char[] newChars = new char[Math.max(chars.length * 3 / 2, length + required + 1)];
            System.arraycopy(chars, 0, newChars, 0, length);
            chars = newChars;
        }
    }

    @Override
    public AbstractTextAppender appendInt      (int    val)    { return appendIntDigits(val);    }
    public AbstractTextAppender appendBuilder  (CharBuilder appendable)
    {
        if (appendable == null) return appendString("(null)");
        ensureCapacity(appendable.length());
        System.arraycopy(      appendable.chars , 0,    chars, length, appendable.length());
        length += appendable.length(); return this;
    }

    @Override
    public AbstractTextAppender appendSubstring(String str, int start, int end)
    {
        if (start <=  end)
        {
            // end is clamped to the string length; start beyond end appends nothing.
            if (str.length() < end) end = str.length();
            final int len = end - start;
            ensureCapacity(len);
            str.getChars  (start, end, chars, length);
            length += len;
        }

        return this;
    }

    @Override
    public AbstractTextAppender appendRepeated(char c, int times)
    {
        ensureCapacity(times);
        for (int i = 0; i < times; ++i) chars[length++] = c;
        return this;
    }

    @Override
    public AbstractTextAppender appendChars(char[] ca, int start, int len)
    {
        // Enough room is needed for the whole copy at length.
        if (chars.length < length + len) ensureCapacity(len);
        System.arraycopy    (ca, start, chars, length, len);
        length += len;
        return this;
    }

    /** Writes up to five digits; a padded group is always five digits wide, with leading zeros. */
    private void writeDigits(boolean padded, int value)
    {
        // Writes right to left; the start of end is cut down for short unpadded values so no
        // leading zeros are written.
        int end = length + 5;

        if (!padded && value < 10_000) {
            if (value < 100) // range is from 0 to 99
            {
                end -= value < 10 ? 4 : 3;
            }
            else // range is from 100 to 9999
            {
                end -= value < 1_000 ? 2 : 1;
            }
        }

        int i = end;
        int v = value;
        while (v >= 10)
        {
            // Multiply and shift equal v / 10 for the values up to 99999 that reach here.
            final int q = ((v >>> 1) * 52429) >>> 18; // v / 10
            chars[--i] = (char) (v - q * 10 + '0');
            v = q;
        }
        chars[--i] = (char) (v + '0');

        // Fills the space left before the digits with zeros; only padded groups use it.
        while (i > length) { chars[--i] = '0'; }

        length = end;
    }

    @Override
    public AbstractTextAppender appendLong(long l)
    {
        int i = (int) l;
        if (l == i) return appendIntDigits(i);

        ensureCapacity(20);

        if (l < 0)
        {
            // The minimum value cannot be negated, so its text is written directly.
            if (l == Long.MIN_VALUE) return appendText("-9223372036854775808");
            l = -l;
            chars[length++] = '-';
        }

        if (l == Long.MAX_VALUE) return appendString("9223372036854775807");

        boolean padded = false;
        // 10_000_000_000 is ten digits; the rest is written as two groups of five, the lower one
        // always padded.
        if (l >= 10_000_000_000L)
        {
            // digits above the lowest ten, in up to two groups of five
            int high = (int) (l / 10_000_000_000L);
            if (high < 100000) writeDigits(false, high);
            else
            {
                int top = high / 100000;
                writeDigits(false, top);
                writeDigits(true, high - top * 100000);
            }
            // Leaves the low ten digits, such as 12345678901 giving 2345678901 after high 1.
            l -= high * 10_000_000_000L;
            padded = true;
        }
        int mid = (int) (l / 100000L);
        writeDigits(padded, mid);
        // Low five digits always padded: 100005 gives "1" then "00005".
        writeDigits(true, (int) l - mid * 100000);
        return this;
    }

    public CharBuilder appendIntDigits(int i)
    {
        int v0;
        ensureCapacity(11);

        if (i < 0)
        {
            // The minimum int cannot be negated, so its text is written directly.
            if (i == Integer.MIN_VALUE) return appendText("-2147483648"); else
            i = -i;
            chars[length++] = '-';
        }

        if      (i == Integer.MAX_VALUE   ) return appendText("2147483647");
        else if (i < 100000               ) writeDigits(false, i)           ;
        else { v0 = i / 100000; writeDigits(false,       v0);
               v0 = i - (v0 * 100000); writeDigits(true, v0); }
        return this;
    }

    /**
     * Appends a unicode code point, as a surrogate pair if it lies above 0xFFFF.
     *
     * @param  unichar  unicode character
     *
     * @return this
     */

    public CharBuilder appendCodePointChecked(int unichar)
    {
        // Code points below 65536 go out as one char; the subtraction of 65536 is removed by the
        // 16-bit cast.
        if (unichar <   65536)      return   appendCharRaw((char)  (unichar - 65536)  );
        unichar         -= 65536;
        // High surrogate from the top ten bits of the offset, low from the bottom ten.
        appendCharRaw((char)(55296 +  (unichar >> 10)));
        appendCharRaw((char)(56320 +  (unichar & 1023)));
        return this;
    }

    @Override
    public AbstractTextAppender appendCodePoint(final int unichar)
    {
        return appendCodePointChecked(unichar );
    }

    /**
     * Appends the given sequence of 16-bit characters
     *
     * @param s   sequence of utf16 characters
     */

    public CharBuilder appendText(String s)
    {
        int nl = s.length();
        ensureCapacity(nl);
        s.getChars( 0, nl, chars, length);
        length += nl;
        return this;
    }

    /**
     * Appends a single 16-bit character to the current sequence
     *
     * @param  c   character value
     *
     * @return this
     */
    public CharBuilder appendCharRaw(char c)
    {
        if (chars.length < length + 1) ensureCapacity(1);
        chars[length++] = c; return this;
    }

    /**
     * Append the textual representation of this object to
     * the given appender
     *
     * @return the appender given
     */
    @Override
    public AbstractTextAppender appendTo(AbstractTextAppender sb) { sb.appendChars(chars, 0, length);          return sb;}
    @Override
    public    AbstractTextAppender appendRaw(String str)    { return appendText(str);              }
    @Override
    public    AbstractTextAppender appendChar  (char c)     { return appendCharRaw(c);             }
    @Override
    public    String             toString  (           ) {return new String(chars,0,length);}
}
