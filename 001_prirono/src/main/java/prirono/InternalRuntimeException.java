package prirono;

/**
 * Unchecked exception that carries only a message.
 */
public final class InternalRuntimeException extends RuntimeException
{

  public InternalRuntimeException(String reason)
  {
    super(reason);
  }
}
