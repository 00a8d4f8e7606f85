package prirono;

import prirono.io.CodecException;

/** Simplified constructor for a CodecException. */
final public class CodecFailure extends CodecException {
  /**
   * Carries only a message, with no cause.
   */
  public CodecFailure(String message) {
    super(message);
  }
}
