/*
 * Shutdown reason tied to an inbound address obtained from a protocol handler, carrying a code and
 * a payload. writeTo appends the short "(listening on …)" form, and appendDescription appends the
 * longer form followed by the payload. The second constructor copies the code and payload from
 * another reason.
 */
package prirono;

import prirono.io.AbstractTextAppender;
import prirono.io.Describable;

final public class ListeningStatus extends Describable implements Encodable, ShutdownReason {
  final AbstractAddress connection;
  final int code;
  final Object payload;

  @Override
  public int getCode() { return code; }

  @Override
  public void writeTo(AbstractTextAppender appender) {
    appender.appendString("(listening on ").appendTo(connection).appendChar(')');
  }

  ListeningStatus(ProtocolHandler protocolHandler, int code, Object payload) {
    connection= protocolHandler.newInbound();
    this.code= code;
    this.payload= payload;
  }

  @Override
  public AbstractTextAppender appendDescription(AbstractTextAppender appender) {
    appender.appendString("Listening on ").appendTo(connection).appendString(": ");
    return appender.appendObject(payload);
  }

  ListeningStatus(ProtocolHandler protocolHandler, ShutdownReason reason) {
    this(protocolHandler, reason.getCode(), reason.getPayload());
  }

  /**
   * getPayload returns this object itself; the wrapped payload is exposed through getContent.
   */
  @Override
  public Object getPayload() { return this; }

  @Override
  public Object getContent() { return payload; }
}
