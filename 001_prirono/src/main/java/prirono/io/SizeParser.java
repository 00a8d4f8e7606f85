package prirono.io;

/**
 * Parse a string into an integer or long number, and return the result after applying
 * a trailing scaler such as k, M or G (powers of 1000) or Ki, Mi, Gi (powers of 1024).
 *
 * <p/>Accepts an optional sign, a "0x" prefix for hexadecimal, apostrophes as
 * digit group separators and a decimal fraction such as "1.5k".
 */

public final class SizeParser
{
    final boolean negative;
    final int     radix;
    final int     limit;
    final int     scale;
    final String  digits;

    private SizeParser (String s, boolean isSize)
        throws CodecException
    {
        // Sizes use octal for a leading 0 and take no scaling suffix; plain numbers allow
        // suffixes, fractions and grouped digits.
        if (s == null) throw new CodecException("null string");

        // (1) Identify the sign, whether it contains apostrophes, and the trimmed value.

        s = s.trim();
        negative = s.startsWith("-");
        if (negative) s = s.substring(1).trim();
        final boolean apostrophe = s.indexOf('\'')>=0;

        // (2) Detect the radix and the scaling suffix.

        int gap;       // distance between apostrophe separators
        int pos = -1;  // position of the decimal point, if any

        if (s.startsWith("0x") || s.startsWith("0X"))
        {
            // Hex digits are grouped in fours, which puts apostrophes at every fifth position.
            gap   = 5; radix = 16; s = s.substring(2);
            scale =     0;
            limit = 1<<28;
        }
        else if (isSize && s.startsWith("0"))
        {
            gap   = 100; radix =  8;
            scale =     0;
            limit = 1<<29;
        }
        else
        {
            radix = 10;
            // limit bounds the accumulated value before the next digit is added, so one more step
            // cannot overflow 32 bits.
            limit = 429496730; // 2^32 / 10, rounded up

            final int t = s.length();
            if (t == 0) throw new CodecException("Empty string");
            gap = 4;

            // One-character strings and sizes carry no suffix, so their last char is kept as a
            // digit.
            if (t == 1 || isSize)
            {
                scale = 0;
            }
            else if (s.charAt(t-1) == 'i' && t >= 3)
            {
                // binary suffix: 100 plus the shift
                scale = suffixFactor(s.charAt(t-2))*10 + 100;
                // A scale of 100 means the char before 'i' is no known suffix, so the string is
                // left as is and fails as digits later.
                if (scale != 100) s = s.substring(0, t-2).trim();
            }
            else
            {
                int exponent = 3*suffixFactor(s.charAt(t-1));
                if (exponent != 0) s = s.substring(0, t-1).trim();
                pos = s.indexOf('.');
                if (pos >= 0)
                {
                    // each fraction digit lowers the decimal exponent; the point becomes a separator
                    String fraction = s.substring(pos+1);
                    for (int i = 0; i < fraction.length(); i++)
                    {
                        if (Character.isDigit(fraction.charAt(i))) exponent--;
                    }
                    // "1.5k" becomes "1'5" with scale 2, so the value is 15 times 10^2 = 1500.
                    s = s.substring(0, pos) + "'" + fraction;
                }
                scale = exponent;
            }
        }

        // (3) Validate the apostrophes

        if (isSize || !apostrophe) gap = 256;
        final int len = s.length();
        final int end = (pos < 0) ? len : pos;

        for (int i = 1; i < len; i++)
        {
            // Each char must be an apostrophe exactly when its distance from the end or decimal
            // point is a multiple of gap; with gap 4 that gives "1'000'000".
            if (((end - i) % gap == 0) != (s.charAt(i) == '\''))
                throw new CodecException("Missing or misplaced apostrophe");
        }

        // (4) Save the string.

        this.digits = s;
    }
 /*
  * Power-of-1000 index of a scaling suffix character; 'K' and 'k' both give 1,
  * an unknown character gives 0.
  *
  * @param ch    character
  *
  * @return scaling index, eg. 1 for K, 2 for M
  */

 private static int suffixFactor (char ch)
 {
     int power = "KkMGTPEZY".indexOf(ch);
     // 'K' sits at index 0, so it is moved to 1 like 'k'.
     if (power<0) power = 0; else if (power==0) power = 1;
     return power;
 }

 /**
  * Compute the long value of the parsed digits, applying the scale and the given multiplier.
  *
  * @param  MEG  factor the value is multiplied by; fraction digits are divided out of it where possible
  *
  * @return the number represented by the string as a signed long
  *
  * @throws CodecException  malformed digits or a value that does not fit
  */

 long toLong (long  MEG)
     throws CodecException
 {
     long           val  = 0;
     final String   s    = digits;
     final int      base = radix;
     final int      len  = s.length();
     char           ch;
     // Values at or above max would overflow on the next multiply by the radix.
     final long     max  = (base == 10)
         ?
             1844674407370955162L :
             ((long) limit << 32);

     for (int i = 0; i < len; ++i)
     {
         if ((ch = s.charAt(i)) == '\'') continue;
         int dig = Character.digit(ch, base);
         if (dig < 0) throw new CodecException("'" + ch + "' is not a valid digit");
         if ((val < 0) || val >= max) throw new CodecException("Value is too large for a long");
         val   = (val * base) + dig;
     }

     if (scale>=100) // binary scale
     {
         int bshift = (scale-100);
         if (bshift >63) throw new CodecException("Binary suffix too large for a long");
         long va = (val<<bshift);
         // Shifting back must give the original value, otherwise bits were lost.
         if (val!=(va>>>bshift)) throw new CodecException("Scaled value is too large for a "+"long");
         val = va;
     }
     else // decimal scale
     {
         if (scale>0)
         {
             for (int i = 0;    i < scale;     ++i)
             {
                 // The bound keeps val times 10 within the signed range.
                 if ((val < 0) || val > 1317624576693539401L) throw new CodecException("Scaled value is too large for a "+"long");
                 val *= 10;
             }
         }
         else if (scale<0)
         {
             for (int i = 0;   i > scale;   --i)
             {
                 // A negative scale divides the multiplier by 10 while it is a multiple of 10 and
                 // truncates val otherwise; MEG 1000 with "1.5k" keeps 1500 times 100.
                 if (MEG == 1 || MEG % 10 != 0) val /= 10; else MEG /= 10;
             }
         }
     }

     if  (val==0) return 0;

     final long v;
     if  (MEG!=1)
     {
         // Overflow shows as a product that does not divide back to MEG.
         if ((v = val * MEG) / val != MEG) throw new CodecException("Scaled value is too large for a " + "long");
     }
     else
         v = val;

     if (negative)
     {
         val = -v;
         // Negation that stays positive means the magnitude was out of range.
         if ((val > 0)) 
             throw new CodecException("Too negative to fit in a long");
     }
     else
     {
         // Only decimal input rejects a negative result; hex and octal may fill all 64 bits.
         if (v < 0 && base == 10)
             throw new CodecException("Too large to fit in a signed long");
         else
             val = v;
     }
     return val;
 }

 /** Return the signed integer value for this number; see toLong for details */
 int toInt ()
     throws CodecException
 {
         int            val = 0;
         final String s   = digits;
         final int    base = radix;
         final int      len  = s.length();
         char           ch;
         final int      max  = limit;

         for (int i = 0; i < len; ++i)
         {
             if ((ch = s.charAt(i)) == '\'') continue;
             int dig = Character.digit(ch, base);
             if (dig < 0) throw new CodecException("'" + ch + "' is not a valid digit");
             if ((val < 0) || val >= max) throw new CodecException("Value is too large for an int");
             val     = (val * base) + dig;
         }

         if  (scale>=100) // binary scale
         {
             int bshift = (scale-100);
             if (bshift>31) throw new CodecException("Binary suffix too large for an int");
             int va = (val<<bshift);
             if  (val!=(va>>>bshift)) throw new CodecException("Scaled value is too large for an " + "int");
             val = va;
         }
         else // decimal scale
         {
             if (scale>0)
             {
                 for (int i = 0;    i < scale;     ++i)
                 {
                     // Keeps val times 10 within the int range.
                     if ((val < 0) || val > 306783378) throw new CodecException("Scaled value is too large for an " + "int");
                     val *= 10;
                 }
             }
             else if (scale<0)
             {
                 for (int i = 0;   i > scale;   --i)
                 {
                     // Fraction digits are truncated toward zero.
                     val /= 10;
                 }
             }
         }

         if (negative)
         {
             val = -val;
             if ((val > 0)) 
                 throw new CodecException("Too negative to fit in an int");
         }
         else  if (val < 0 && base == 10)
             throw new CodecException("Too large to fit in a signed int");

    return val;
 }

 // + +-----------------------------------------------------------------------

 // Factory methods
 // + +-----------------------------------------------------------------------

 /** Parse the string as a long integer
     @param  s   String to parse
     @return long value represented by the string
     @throws CodecException for malformed numbers or values that do not fit in a long
 */
 public static long parseLong (String s)
     throws CodecException
 {
     return new SizeParser(s,false).toLong  (1L);
 }

 /** Parse the string as a 32-bit integer
     @param  s   String to parse
     @return int value represented by the string
     @throws CodecException for malformed numbers or values that do not fit in an int
 */
 public static int  parseInt  (String s)
     throws CodecException
 {
     return new SizeParser(s,false).toInt   ();
 }

 // + +-----------------------------------------------------------------------+
}
