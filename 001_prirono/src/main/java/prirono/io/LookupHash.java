/*
 * Builds a 32-bit hash step by step. Chars fill the 16-bit halves of the three state words a, b
 * and c, ints fill whole words, and each full block is scrambled by mixRound. pending counts the
 * halves filled since the last mix, and hashValue finishes only a partial block.
 */
package prirono.io;

/**
   Incremental 32-bit hash over chars, ints and byte buffers, kept in three
   state words that are mixed after every full block.
*/

public final class LookupHash
{
    private int a, b, c, pending;

    public void setSeed  (int seed)
    {
        a = b = c = 0x9E3779B9 + seed;
        pending = 0;
    }

    private void mixRound() // mixes a full block held in a, b and c
    {
        // A Java shift uses only the low five bits of its distance, so -4 acts as 28 and each pair
        // of shifts is a left rotate.
        a -= c;  a ^= (c << 4 ) | (c >>> -4 );  c += b;
        b -= a;  b ^= (a << 6 ) | (a >>> -6 );  a += c;
        c -= b;  c ^= (b << 8 ) | (b >>> -8 );  b += a;
        a -= c;  a ^= (c << 16) | (c >>> -16);  c += b;
        b -= a;  b ^= (a << 19) | (a >>> -19);  a += c;
        c -= b;  c ^= (b << 4 ) | (b >>> -4 );  b += a;

        pending = 0;
    }

    private void finalMix()
    {
        c ^= b; c -= (b << 14) | (b >>> -14);
        a ^= c; a -= (c << 11) | (c >>> -11);
        b ^= a; b -= (a << 25) | (a >>> -25);
        c ^= b; c -= (b << 16) | (b >>> -16);
        a ^= c; a -= (c << 4 ) | (b >>> 28);
        b ^= a; b -= (a << 14) | (a >>> -14);
        c ^= b; c -= (b << 24) | (b >>> -24);
        pending = 0;
    }

    public LookupHash()
    {
        reset();
    }

    public void reset()
    {
        setSeed(0x12345678);
    }

    public void addChar(char ch)
    {
        // Odd counts take the high half of a word and even counts the low half; the sixth half
        // completes c and triggers a mix.
        switch (++pending)
        {
            case 1: a += (ch << 16); break;
            case 2: a += ch;         break;
            case 3: b += (ch << 16); break;
            case 4: b += ch;         break;
            case 5: c += (ch << 16); break;
            case 6: c += ch;
            mixRound();              break;
            default: ;
        }
    }

    public void addInt(int val)
    {
        // Rounds pending up to the next even count before adding a whole word. 0 gives 2 (a), 1
        // gives 4 (b), and 5 gives 8, which mixes first and starts a new block in a.
        pending += (pending & 1) + 2;

        switch (pending)
        {
            case 2: a += val;
            break;
            case 4: b += val;
            break;
            case 6: c += val;
            mixRound();
            break;
            case 8: mixRound(); a ^= val; pending = 2;
            break;
        }
    }

    public void addFrom(InputSource o)
    {
        try
        {
            // For 30 bytes, the length int and two reads close a block and one 12-byte block
            // follows. Two ints and a short then leave pending at 5.
            int len = o.available();
            addInt(len);

            while (pending!=0&&len>=4) { addInt(o.readInt()); len -= 4; }
            while (len >= 12)
            {
                a += o.readInt();
                b += o.readInt();
                c += o.readInt();
                mixRound();
                len -= 12;
            }

            // have up to 11 bytes remaining to process  (len [0..11])

            while (len >= 4) { addInt(o.readInt()); len -= 4; }

            if (len>=2) { addChar((char)o.readShort()); }
            if ((len & 1)!= 0) { addChar((char)o.readByte()); }
        }
        catch (EndOfBufferException eos)
        {
            throw new RuntimeException(eos);
        }
    }

    public void addBytes(byte[] bytes)
    {
        addFrom(new OctoBuffer(bytes));
    }

    public int hashValue()
    {
        // finalMix zeroes pending, so a second call returns the same c.
        if (pending!=0)
            finalMix();
        return c;
    }
}
