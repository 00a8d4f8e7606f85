/*
 * Formats a long as text in the unit chosen by flags: the bits under 0x800001e0 pick a case, and
 * 0x200 asks for a shorter form. There are cases for plain, percent, ppm, thousandths, permille,
 * bytes, b/s, timestamps and secs shown per minute. The three cases with the top bit set reuse
 * other cases by recursion. Any other bit pattern prints a plain number.
 */
package prirono;

import prirono.io.BinaryUnits;
import prirono.io.CharBuilder;
import prirono.io.CharsetCodec;
import prirono.io.DateFormatUtil;
import prirono.io.StringUtil;

public final class QuantityFormatter
{

  public static String format(long value, int flags)
  {
    // Bit 0x200 lies outside the switch mask, so it combines with any case.
    boolean short_ = (flags & 0x200) != 0;
    switch (0x800001e0 & flags) {
      case 128:
        return value == 0L ? "0" : new StringBuilder(String.valueOf(value)).append(" %").toString();
      case 160:
        {
          if (value == 0L)
            return "0";
          String sign;
          if (value < 0L) {
            sign = "-";
            value = -value;
          } else {
            sign = "";
          }
          // Here value reads as millionths: 10000 is 1 %. In short form, values from 10000000 up
          // that are whole millions print as millions followed by /1.
          if ((short_) && (value >= 10000000L) && (value % 1000000L == 0L))
            return new StringBuilder(String.valueOf(sign)).append(CharsetCodec.formatLong(value / 1000000L)).append("/1").toString();
          if ((short_) && (value % 10000L == 0L))
            return new StringBuilder(String.valueOf(sign)).append(value / 10000L).append(" %").toString();
          // Short multiples of 1000 print one decimal: 12000 becomes 12, shown as 1.2 %.
          if ((short_) && (value % 1000L == 0L)) {
            value /= 1000L;
            return new StringBuilder(String.valueOf(sign)).append(value / 10L).append(".").append(value % 10L).append(" %").toString();
          }
          if ((value >= 1000L) && (value <= 1000000L)) {
            int vi = (int)value;
            String group2 = Integer.toString(vi % 10000);
            // group3 pads the remainder to four digits: 10050 gives group2 50 and group3 00, so
            // 1.0050 %. In short form it gives 1.005 %, because the padding is fixed before
            // trimming.
            String group3 = "000".substring(group2.length() - 1);
            if (short_)
              while (group2.endsWith("0"))
                group2 = StringUtil.removeLastChar(group2);
            return new StringBuilder(String.valueOf(sign)).append(vi / 10000).append(".").append(group3).append(group2).append(" %").toString();
          }
          // Values under 1000 or over 1000000, after the sign is removed, stay in ppm.
          return new StringBuilder(String.valueOf(sign)).append(CharsetCodec.formatLong(value)).append(" ppm").toString();
        }
      case 256:
        {
          if (value == 0L)
            return "0";
          CharBuilder sb = new CharBuilder(32);
          if (value < 0L) {
            value = -value;
            sb.appendCharRaw('-');
          }
          // The low three digits are thousandths. In short form, milis 500 gives .5, 50 gives .05
          // and 5 gives .005; the full form always writes three digits, as .500.
          int milis = (int)(value % 1000L);
          value /= 1000L;
          // Only a whole value in short form uses formatSi; with a fraction, the integer part
          // always comes from formatLong.
          if ((short_) && (milis == 0)) {
            sb.appendString(CharsetCodec.formatSi(value));
          } else {
            sb.appendString(CharsetCodec.formatLong(value));
          }
          if (milis != 0) {
            sb.appendCharRaw('.');
            if ((short_) && (milis % 10 == 0)) {
              if (milis % 100 != 0) {
                if (milis < 100) {
                  sb.appendCharRaw('0');
                }
                sb.appendInt(milis / 10);
              } else {
                sb.appendInt(milis / 100);
              }
            } else {
              if (milis < 100) {
                sb.appendCharRaw('0');
              }
              if (milis < 10) {
                sb.appendCharRaw('0');
              }
              sb.appendInt(milis);
            }
          }
          return sb.toString();
        }
      case 384:
        return value == 0L ? "0" : new StringBuilder(String.valueOf(value)).append(" permille").toString();
      case 96:
        {
          String res;
          if (short_)
            res = CharsetCodec.formatSi(value);
          else {
            res = CharsetCodec.formatLong(value);
          }
          // When the number text ends in a non-digit such as a letter, B is joined to it without a
          // space.
          return Character.isDigit(res.charAt(res.length() - 1)) ? new StringBuilder(String.valueOf(res)).append(" B").toString() : new StringBuilder(String.valueOf(res)).append('B').toString();
        }
      case 224:
        if (short_)
          return DateFormatUtil.formatShortTimestamp(value);
        return DateFormatUtil.formatTimestamp(value);
      case 32:
        if (short_) {
          return BinaryUnits.formatShort(value);
        }
        return BinaryUnits.formatFull(value);
      case 64:
        {
          if (short_) {
            String res = CharsetCodec.formatSi(value);

            // A trailing letter gets b/s with no space; any other last character gets a space.
            return Character.isLetter(res.charAt(res.length() - 1)) ? new StringBuilder(String.valueOf(res)).append("b/s").toString() : new StringBuilder(String.valueOf(res)).append(" b/s").toString();
          }

          return new StringBuilder(String.valueOf(CharsetCodec.formatLong(value))).append(" b/s").toString();
        }
      case -2147483584:
        {
          if (value < 0L) {
            // Negative values print as a minus sign before the positive form.
            return "-" + format(-value, flags);
          }

          int secs = (int)(value % 60L);

          String minuteStr = CharsetCodec.formatLong(value / 60L);
          if ((secs == 0) && (short_))
            return new StringBuilder(String.valueOf(minuteStr)).append("/m").toString();
          // Each 6 secs is one tenth and mod6 picks the hundredths digit: 150 gives .5/m short or
          // .50/m full after the minute count, and 45 gives .75/m.
          int tdigit = secs / 6;
          int mod6 = secs % 6;
          return (mod6 == 0) && (short_) ? new StringBuilder(String.valueOf(minuteStr)).append('.').append((char)(tdigit + 48)).append("/m").toString() : new StringBuilder(String.valueOf(minuteStr)).append('.').append((char)(tdigit + 48)).append("023578".charAt(mod6)).append("/m").toString();
        }
      case -2147483616:
        // Masking to 0x200 keeps only the short bit, so the number goes through the plain default
        // before /h.
        return new StringBuilder(String.valueOf(format(value, flags & 0x200))).append("/h").toString();
      case -2147483552:
        // value*5/18 equals value*1000/3600, and the result goes through the thousandths case:
        // 3600 becomes a whole 1000, and 36 becomes 10, written .010 or, short, .01.
        return new StringBuilder(String.valueOf(format(value * 5L / 18L, flags & 0x200 | 0x100))).append("/s").toString();
    }
    // Flags that match no case, including 0, print the bare number.
    if (short_) {
      return CharsetCodec.formatSi(value);
    }
    return CharsetCodec.formatLong(value);
  }
}
