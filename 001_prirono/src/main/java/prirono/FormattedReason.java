/*
 * Shutdown reason that renders a status through a pattern string whose last character selects how
 * the status is shown. The constructor captures the status id and payload and precomputes the
 * rendered value. writeTo appends the pattern without that last character, followed by the
 * rendering. appendDescription wraps this in brackets before the payload.
 */
package prirono;

import prirono.io.AbstractTextAppender;
import prirono.io.Describable;

final public class FormattedReason extends Describable implements Encodable, ShutdownReason {
  private final int code;
  public final Object payload;
  final Object rendered;
  final String pattern;

  public FormattedReason(ShutdownStatus status, String pattern_) {
    code= status.getId();
    payload= status.getPayload();

    // A null or empty pattern becomes a lone marker character with an empty rendering. This way
    // writeTo always has a last character to switch on, and it appends just an empty string.
    if (pattern_==null||pattern_.length()==0) {
      pattern_= "\uee11";
      rendered= "";
    } else {
      switch (pattern_.charAt(pattern_.length()-1)) {
        case '\uee11':
           rendered= status.toString(); break;

        case '\uee55':
           rendered= status; break;

        case '\ueecc':
            rendered= status.getClass(); break;

        // Any other last character leaves rendered null, and writeTo then appends the whole
        // pattern unchanged.
        default: rendered= null;
      }
    }

    pattern= pattern_;
  }

  @Override
  public AbstractTextAppender appendDescription(AbstractTextAppender appender) {
    appender.appendChar('[');
    writeTo(appender);
    appender.appendChar(']');
    return appender.appendObject(payload);
  }

  @Override
  public void writeTo(AbstractTextAppender appender) {
    int last= pattern.length()-1;

    switch (pattern.charAt(last)) {
       case '\uee11':
       case '\uee55':
          appender.appendSubstring(pattern, 0, last);
          appender.appendObject(rendered);
          return;

      case '\ueecc':
        appender.appendSubstring(pattern, 0, last);
        Class type= (Class) rendered;
        String rendering= type.getCanonicalName();
        // getCanonicalName returns null for local and anonymous classes, so the binary name is
        // used for those.
        if (rendering==null) rendering= type.getName();

        appender.appendString(rendering);
        return;

      default:
        appender.appendString(pattern);
        break;
    }
  }

  @Override
  public int getCode() { return code; }

  /**
   * getPayload returns this reason itself, while getContent returns the status payload captured at
   * construction.
   */
  @Override
  public Object getPayload() { return this; }

  @Override
  public Object getContent() { return payload; }
}
